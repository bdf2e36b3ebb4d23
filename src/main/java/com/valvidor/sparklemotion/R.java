package com.valvidor.sparklemotion;

public final class R {
  private R() {
    /* no-op */
  }

  public static final class id {

    public static final int presenter_id;

    static {
      presenter_id = 2131296449;
    }

    private id() {
      /* no-op */
    }
  }
}
