/*
 * Blur state recorded during one apply: ready means a bloom stroke plus a background blur mode or
 * a blended view mode.
 */
package io.github.torratia.dockglass;

final class GlassState {
    int backgroundMode;
    int viewMode;
    boolean blend;
    boolean stroke;
    boolean mix;
    int calls;
    int fillAlpha = -1;

    boolean ready() { return stroke && (backgroundMode > 0 || viewMode > 0 && blend); }

    int fillAlpha(int requested) { return ready() ? 0 : requested; }
}
