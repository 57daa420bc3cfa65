/*
 * Stores a growable bit sequence as a chain of 64-bit segments, with position p in segment p / 64
 * at bit p % 64. Positions of 64 or more are passed to next with 64 subtracted, and segments are
 * created on demand. insertBit and removeBit carry the bit crossing each boundary, so all later
 * positions shift by one.
 */
package app.player;

/** 分段位集：每段 64 位，超出的位存入下一段；kind 为 1 时按位集使用。 */
public final class SparseBitSet {
    public long bits;
    public Object next;
    public final int kind;

    public SparseBitSet(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                bits = 0L;
                return;
            default:
                return;
        }
    }

    public void ensureChild() {
        if (next == null) {
            next = new SparseBitSet(1);
        }
    }

    public boolean getBit(int location) {
        // Reading beyond this segment creates an empty child if none exists, so the read returns
        // false but lengthens the chain.
        if (location >= Long.BYTES * 8) {
            ensureChild();
            return ((SparseBitSet) next).getBit(location - Long.BYTES * 8);
        }

        return (bits & (1L << location)) != 0;
    }

    public void setBit(int location) {
        if (location >= Long.BYTES * 8) {
            ensureChild();
            ((SparseBitSet) next).setBit(location - Long.BYTES * 8);
        } else {
            this.bits |= 1L << location;
        }
    }

    /** 统计 end 之前已置位的位数。 */
    public int countBitsBefore(int end) {
        // Counts set bits at positions 0 to end - 1; for example, bits 0b1011 with end 3 gives
        // mask 0b111 and a count of 2.
        if (this.next == null) {
            if (end >= Long.BYTES * 8) {
                return Long.bitCount(bits);
            }

            long mask = (1L << end) - 1;
            return Long.bitCount(bits & mask);
        } else if (end < Long.BYTES * 8) {
            long mask = (1L << end) - 1;
            return Long.bitCount(bits & mask);
        } else {

            int count = ((SparseBitSet) next).countBitsBefore(end - Long.BYTES * 8);

            return Long.bitCount(bits) + count;
        }
    }

    public void clearBit(int location) {
        if (location >= Long.BYTES * 8) {
            if (next != null) {
                ((SparseBitSet) next).clearBit(location - Long.BYTES * 8);
            }
        } else {
            this.bits = bits & ~(1L << location);
        }
    }

    /** 在 location 处插入一位，其后各位整体后移，最高位移入下一段。 */
    public void insertBit(int location, boolean value) {
        if (location >= Long.BYTES * 8) {
            ensureChild();
            ((SparseBitSet) next).insertBit(location - Long.BYTES * 8, value);
        } else {
            // Bit 63 is pushed out by the insert, so it is saved to carry into the next segment.
            boolean last = (bits & (1L << (Long.BYTES * 8 - 1))) != 0;

            long mask = (1L << location) -1;
            long afterMask = bits & mask;
            long before = bits & ~mask;

            // Bits at location and above move up one while lower bits stay. For example, 0b101
            // with insertBit(1, true) becomes 0b1001, then 0b1011 once bit 1 is set.
            bits = (before << 1) | afterMask;

            if (value) {
                setBit(location);
            } else {
                clearBit(location);
            }

            // An existing next segment must shift even when the carry is 0; a new segment is
            // created only when a set bit overflows.
            if (last || next != null) {

                ensureChild();

                ((SparseBitSet) next).insertBit(0, last);
            }

        }

    }

    /** 删除 location 处的位并返回其原值，其后各位整体前移。 */
    public boolean removeBit(int location) {
        if (location >= Long.BYTES * 8) {
            ensureChild();
            return ((SparseBitSet) next).removeBit(location - Long.BYTES * 8);
        } else {
            long mask = 1L << location;

            boolean value = (bits & mask) != 0;

            bits = bits & ~mask;

            long lowMask = mask - 1;
            long lowBits = bits & lowMask;
            // The bit at location was cleared first, so the bit rotated into position 63 is 0. For
            // example, 0b1011 with removeBit(1) becomes 0b1001, then 0b101.
            long highBits = Long.rotateRight(bits & ~lowMask, 1);

            bits = lowBits | highBits;

            if (next != null) {
                // The lowest bit of the next segment moves into bit 63, and removing it there
                // pulls the rest of the chain down.
                boolean nextLast = ((SparseBitSet) next).getBit(0);

                if (nextLast) setBit(Long.BYTES * 8 - 1);

                ((SparseBitSet) next).removeBit(0);
            }

            return value;
        }

    }

    public void clearAll() {
        this.bits = 0;

        if (next != null) {
            ((SparseBitSet) next).clearAll();
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                if (next == null) {
                    return Long.toBinaryString(bits);
                } else {
                    String nextString = next.toString();

                    // Higher segments print first, joined by "xx", and toBinaryString drops
                    // leading zeros, so segment widths vary.
                    return nextString + "xx" + Long.toBinaryString(bits);
                }
            default:
                return super.toString();
        }
    }
}
