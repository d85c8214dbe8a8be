/*
 * Builds a table from each PlayerEnvironment.Stage ordinal to a small case number: DEVELOPMENT to
 * 1, CANDIDATE to 2 and RELEASE to 3. The array is sized to the number of stages, and any stage
 * not set in the static block keeps 0.
 */
package com.naver.prismplayer;

public final class BuildTypeMapping {
    // Ordinal lookup table for switches over PlayerEnvironment.Stage.
    public static final int[] $SwitchMap$com$naver$prismplayer$PlayerEnvironment$Stage = new int[PlayerEnvironment.Stage.values().length];

    static {
        $SwitchMap$com$naver$prismplayer$PlayerEnvironment$Stage[PlayerEnvironment.Stage.DEVELOPMENT.ordinal()] = 1;
        $SwitchMap$com$naver$prismplayer$PlayerEnvironment$Stage[PlayerEnvironment.Stage.CANDIDATE.ordinal()] = 2;
        $SwitchMap$com$naver$prismplayer$PlayerEnvironment$Stage[PlayerEnvironment.Stage.RELEASE.ordinal()] = 3;
    }
}
