/*
 * Holds the SSH console settings, bound to XML by JAXB field by field. The string defaults for
 * cursor colour, buffer line count and background and foreground colours come from a static table
 * filled by running masked literals through decode. Font starts null, and among the switches only
 * quick copy-paste starts true.
 */
package com.lannevan.core.api.m;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SshConsolePreferences {
  /**
   * Indexing defaultValues here works because the static array is filled during class
   * initialization, before any instance field initializer runs.
   */
  private String bufferLineCount = defaultValues[1];
  private String bgColor = defaultValues[2];
  private String fgColor = defaultValues[3];
  private String font;
  private String cursorColor = defaultValues[0];
  private boolean cursorBlinking;
  private boolean keyboardShortcutsEnabled;
  private boolean quickCopyPasteMode = true;
  private String puttyExePath = "";
  
  // default values, stored XOR-masked
  private static final String[] defaultValues = {decode(""), decode(""), decode(""), decode("")};
  
  /**
   * Reverses the masking by XOR-ing each char with a key chosen by its position modulo 5; since
   * XOR is its own inverse, the same routine would also mask. Interning makes equal results share
   * one String instance.
   */
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Positions 0 and 5 get the same key, 1 and 6 the same, and so on.
      switch (i % 5) {
        case 0:
          key = 14;
          break;
        case 1:
          key = 64;
          break;
        case 2:
          key = 15;
          break;
        case 3:
          key = 79;
          break;
        default:
          key = 58;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  public String getBgColor() {
    return bgColor;
  }
  
  public void setBgColor(String bgColor) {
    this.bgColor = bgColor;
  }
  
  public String getFgColor() {
    return fgColor;
  }
  
  public void setFgColor(String fgColor) {
    this.fgColor = fgColor;
  }
  
  public String getPuttyExePath() {
    return puttyExePath;
  }
  
  public void setPuttyExePath(String puttyExePath) {
    this.puttyExePath = puttyExePath;
  }
  
  public String getFont() {
    return font;
  }
  
  public void setFont(String font) {
    this.font = font;
  }
  
  public boolean isCursorBlinking() {
    return cursorBlinking;
  }
  
  public void setCursorBlinking(boolean cursorBlinking) {
    this.cursorBlinking = cursorBlinking;
  }
  
  public String getBufferLineCount() {
    return bufferLineCount;
  }
  
  public void setBufferLineCount(String bufferLineCount) {
    this.bufferLineCount = bufferLineCount;
  }
  
  public boolean isKeyboardShortcutsEnabled() {
    return keyboardShortcutsEnabled;
  }
  
  public void setKeyboardShortcutsEnabled(boolean keyboardShortcutsEnabled) {
    this.keyboardShortcutsEnabled = keyboardShortcutsEnabled;
  }
  
  public boolean isQuickCopyPasteMode() {
    return quickCopyPasteMode;
  }
  
  public void setQuickCopyPasteMode(boolean quickCopyPasteMode) {
    this.quickCopyPasteMode = quickCopyPasteMode;
  }
  
  public String getCursorColor() {
    return cursorColor;
  }
  
  public void setCursorColor(String cursorColor) {
    this.cursorColor = cursorColor;
  }
}
