/*
 * Holds the twelve colour strings of the audit screen, read only through getters. Nothing in the
 * class assigns the fields, so each stays null until it is filled from outside. Callers should be
 * ready for a null colour.
 */
package com.gallarix.auditsdk.data.model;

/**
 * The audit screen's colours from the page's pageStyles: font and background of the header, the
 * body, the primary button and the other buttons, enabled and disabled.
 */
public class TintColorBean {
    /**
     * Font means the text colour and Content the background colour. This naming holds for every
     * pair below.
     */
    private String headerFont;
    private String headerContent;
    private String primaryFont;
    private String primaryContent;
    /**
     * The primary button's background and text, each with a separate value for the disabled state.
     */
    private String primaryBtnContent;
    private String primaryDisabledBtnContent;
    private String primaryBtnFont;
    private String primaryDisabledBtnFont;
    /**
     * The same four colours for every other button: enabled and disabled background, then enabled
     * and disabled text.
     */
    private String btnContent;
    private String btnDisabledContent;
    private String btnFont;
    private String btnDisabledFont;

    public String getHeaderFont() {
        return headerFont;
    }

    public String getHeaderContent() {
        return headerContent;
    }

    public String getPrimaryFont() {
        return primaryFont;
    }

    public String getPrimaryContent() {
        return primaryContent;
    }

    public String getPrimaryBtnContent() {
        return primaryBtnContent;
    }

    public String getPrimaryDisabledBtnContent() {
        return primaryDisabledBtnContent;
    }

    public String getPrimaryBtnFont() {
        return primaryBtnFont;
    }

    public String getPrimaryDisabledBtnFont() {
        return primaryDisabledBtnFont;
    }

    public String getBtnContent() {
        return btnContent;
    }

    public String getBtnDisabledContent() {
        return btnDisabledContent;
    }

    public String getBtnFont() {
        return btnFont;
    }

    public String getBtnDisabledFont() {
        return btnDisabledFont;
    }
}
