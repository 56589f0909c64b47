/*
 * Immutable holder pairing a byte buffer with start and end offsets, a position and a second
 * trailer buffer. The static getters each return one field of a given instance. No method relates
 * the offsets to each other or checks them.
 */
package playcore;

import java.nio.ByteBuffer;

public final class MappedSection {
  public final ByteBuffer data;
  public final long endOffset;
  public final long position;
  public final long startOffset;
  public final ByteBuffer trailer;

  public MappedSection(ByteBuffer data, long startOffset, long endOffset, long position, ByteBuffer trailer) {
    this.data = data;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.position = position;
    this.trailer = trailer;
  }

  public static ByteBuffer getData(MappedSection section) {
    return section.data;
  }

  public static long getStartOffset(MappedSection section) {
    return section.startOffset;
  }

  public static long getEndOffset(MappedSection section) {
    return section.endOffset;
  }

  public static long getPosition(MappedSection section) {
    return section.position;
  }

  public static ByteBuffer getTrailer(MappedSection section) {
    return section.trailer;
  }
}
