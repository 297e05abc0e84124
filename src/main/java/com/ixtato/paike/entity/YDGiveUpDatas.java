/*
 * Carries only a package-visible uuid String array, with no accessors.
 */
package com.ixtato.paike.entity;

public class YDGiveUpDatas {
    /**
     * uuid  wok的UUID
     */
    String[] uuid;

}
