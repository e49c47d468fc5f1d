package com.wellevia.global.core.bean;

/**
 * What the SDK keeps of the game and its player.
 */
public class GameInfo {
}
