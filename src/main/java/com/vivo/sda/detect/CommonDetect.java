/*
 * Implements Detect with detect and dump that do nothing.
 */
package com.vivo.sda.detect;

public class CommonDetect implements Detect {
    @Override
    public void detect() {
    }

    @Override
    public void dump() {
    }
}
