// stand-in for the player library's player handle held by its controls (compile-only).
package control;

public interface PlayerHost { }
