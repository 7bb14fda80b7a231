/*
 * Two operations every scanner here implements: detect runs its scan, and dump is called from it.
 */
package com.vivo.sda.detect;

public interface Detect {
    void detect();
    void dump();
}
