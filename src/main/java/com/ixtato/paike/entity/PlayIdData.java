package com.ixtato.paike.entity;

/**
 * Placeholder for a play id reply; holds nothing.
 */
public class PlayIdData {
}
