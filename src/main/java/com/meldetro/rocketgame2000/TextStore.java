package com.meldetro.rocketgame2000;

public interface TextStore
{
    abstract String getText(String textID);

    abstract String getText(String stringID, String randomizer);

    abstract void setFlag(String flagID, boolean flag);

    abstract String getRaw(String rawID);

    abstract String getAlias(String aliasID);

    abstract String getDefault(String defaultID);
}
