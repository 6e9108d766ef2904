/*
 * Interface for filling a caller's list with scores, optionally also writing ranks.
 */
package com.meldetro.rocketgame2000;

import java.util.List;

public interface ScoreListSource
{
    abstract boolean readScores(List receivingList);

    abstract boolean readScores(List receivingList, int[] rankOutput);
}
