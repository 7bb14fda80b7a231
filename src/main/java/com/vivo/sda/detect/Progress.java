/*
 * Holds the start, end and period values sent with progress-start messages.
 */
package com.vivo.sda.detect;

public class Progress {
    public long period;
    public int start;
    public int end;

}
