package com.wellevia.global.core.moudle.handler;

/**
 * Handles what a module of the SDK hands on.
 */
public interface ModuleHandler {
}
