/*
 * Serializable record pairing a points value with its provider, category and round number; no
 * logic.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class PointsSnapshotModel implements Serializable {
    private static final long serialVersionUID = 3924946645369533120L;

    public int points;
    public String provider;
    public String category;
    public int roundNumber;
}
