package com.pribelio.videotomp3.videotrimmer;

public final class R$menu {
  private R$menu() {}
}
