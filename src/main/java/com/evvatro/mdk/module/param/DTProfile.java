/*
 * A serializable Profile whose public constructor fills in the common settings for a local address
 * through setCommon.
 */
package com.evvatro.mdk.module.param;

import java.io.Serializable;

public class DTProfile extends Profile implements Serializable {
  static final long serialVersionUID = -6122018265592571488L;

  protected DTProfile() {}

  public DTProfile(int localAddress) {
    setCommon(localAddress);
  }
}
