package com.al.kun.io;

import java.io.UnsupportedEncodingException;

/**
 * ByteDecoder which uses a named charset to convert text.
 */
class NamedCharsetDecoder implements ByteDecoder {

  private final String charsetName;

  // without a name the platform default charset is used
  public NamedCharsetDecoder() {
    charsetName = null;
  }

  public NamedCharsetDecoder(String charsetName) {
    this.charsetName = charsetName;
  }

  /**
   * A bad charset name only shows up here, on each decode, as UnsupportedEncodingException.
   * Invalid bytes are replaced rather than reported.
   */
  @Override
  public String decode(byte[] bytes) throws UnsupportedEncodingException {
    if (charsetName == null) {
      return new String(bytes);
    } else {
      return new String(bytes, charsetName);
    }
  }

  
}
