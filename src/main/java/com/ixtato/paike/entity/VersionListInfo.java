/*
 * Holds one version string from the server's version list and compares dotted numeric version
 * strings part by part with isGreater.
 */
package com.ixtato.paike.entity;

import java.util.StringTokenizer;

/**
 * 版本更新
 */
public class VersionListInfo {
    /**
     * Dotted version text such as 1.2.3; isGreater expects each dot-separated part to be an
     * integer.
     */
    private String version;//版本

    /**
     * Constructor Without Arguments
     */
    public VersionListInfo() {
        super();
    }

    /**
     * Constructor With Arguments
     */
    public VersionListInfo(String version) {
        super();
        this.version = version;
    }

    /**
     * @return Returns the version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version The version to set.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 比较版本大小
     *
     * @param v1 版本1
     * @param v2 版本2
     * @return 版本1 是否大于版本2；版本2 为空时返回 true
     */
    public static boolean isGreater(String v1, String v2) {
        // Starts true so that a non-blank v1 counts as greater when v2 is null or blank; a null or
        // blank v1 always gives false.
        boolean result = true;
        if (v1 == null || v1.trim().equals("")) {
            result = false;
        } else if (v2 != null && !v2.trim().equals("")) {
            StringTokenizer s1 = new StringTokenizer(v1, ".");
            StringTokenizer s2 = new StringTokenizer(v2, ".");
            do {
                String ts1 = null;
                String ts2 = null;
                // When v1 runs out of parts first, or both run out together, v1 is not greater:
                // 1.2 vs 1.2 and 1.2 vs 1.2.1 both give false.
                if (s1.hasMoreElements()) {
                    ts1 = s1.nextToken();
                } else {
                    result = false;
                    break;
                }
                if (s2.hasMoreElements()) {
                    ts2 = s2.nextToken();
                }
                // 版本2 的段数更少时，版本1 视为更大
                if (ts2 == null) {
                    break;
                }
                // Parts are compared as numbers, so 1.10 beats 1.9; Integer.parseInt throws
                // NumberFormatException for a non-numeric part.
                int tv1 = Integer.parseInt(ts1);
                int tv2 = Integer.parseInt(ts2);

                if (tv1 > tv2) {
                    result = true;
                    break;
                } else if (tv1 < tv2) {
                    result = false;
                    break;
                }
            } while (true);
        }

        return result;
    }
}
