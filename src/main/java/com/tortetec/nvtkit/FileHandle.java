/*
 * Describes access to a file through positioned reads and writes, a seek position, range and
 * offset streams, size, sync, and copying into another FileHandle. Every operation reports failure
 * as ApiException.
 */
package com.tortetec.nvtkit;

import java.io.InputStream;
import java.io.OutputStream;

public interface FileHandle {
    public int read(long pos, byte[] buf) throws ApiException;

    public int readRange(long pos, byte[] buf, int off, int len) throws ApiException;

    public long getSize() throws ApiException;

    public long transferTo(FileHandle dest, long pos) throws ApiException;

    public long write(byte[] buf, long pos) throws ApiException;

    public InputStream openRangeStream(long startIndex, long endIndex) throws ApiException;

    public OutputStream openOutputStream(long pos) throws ApiException;

    public byte[] readBytes(long startAddress, int count) throws ApiException;

    public InputStream openStream() throws ApiException;

    public void seek(long pos) throws ApiException;

    public void sync() throws ApiException;
}
