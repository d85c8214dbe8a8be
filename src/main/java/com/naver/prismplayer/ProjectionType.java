/*
 * Lists five projection kinds: plain, equirectangular, mesh, cube and multiview.
 */
package com.naver.prismplayer;

public enum ProjectionType {
    PROJECTION_PLAIN,
    PROJECTION_EQUIRECTANGULAR,
    PROJECTION_MESH,
    PROJECTION_CUBE,
    PROJECTION_MULTIVIEW
}
