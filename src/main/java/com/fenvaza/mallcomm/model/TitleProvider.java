package com.fenvaza.mallcomm.model;

/**
 * Gives the title to show where no category name can be had.
 */
public interface TitleProvider {
    String getFallbackTitle();
}
