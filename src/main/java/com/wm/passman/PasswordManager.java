package com.wm.passman;

/**
 * Keeps the passwords of a configuration.
 */
public interface PasswordManager {
}
