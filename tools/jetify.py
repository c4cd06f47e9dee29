#!/usr/bin/env python3
"""Jetifier's job for AAR classes built on the old support lifecycle: rewrites android.arch.lifecycle
to androidx.lifecycle in each given class file's constant pool (strings change length, so the pool
is rebuilt entry by entry)."""
import struct, sys

OLD, NEW = (b'android/arch/lifecycle/', b'android.arch.lifecycle.'), (b'androidx/lifecycle/', b'androidx.lifecycle.')
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

for path in sys.argv[1:]:
    data = open(path, 'rb').read()
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            s = data[pos + 3:pos + 3 + n]
            for o, w in zip(OLD, NEW):
                s = s.replace(o, w)
            out.append(bytes([1]) + struct.pack('>H', len(s)) + s)
            pos += 3 + n
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    open(path, 'wb').write(b''.join(out) + data[pos:])
