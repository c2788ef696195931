/*
 * Declares an empty public interface in the config API package.
 */
package app.config.api;

public interface ConfigApi {}
