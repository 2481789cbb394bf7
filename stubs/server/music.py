#!/usr/bin/env python3
"""Writes data/files/music/<name>.mp3 for every music of data/music.json, the same bytes on every run:
`duration` seconds of silence as MPEG-2 layer III frames (mono, 22050 Hz, 8 kbit/s, 576 samples and
26 bytes a frame), whose all-zero side information codes no sound. A music with a `lyric` also gets
that file: an LRC lyric timed by line, one line a second, each "<name> <second>".
usage: python3 stubs/server/music.py
"""
import json
import math
import os

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
# sync, MPEG-2, layer III, no CRC | 8 kbit/s, 22050 Hz, no padding | mono
HEADER = bytes([0xFF, 0xF3, 0x10, 0xC0])
FRAME = HEADER + bytes(26 - len(HEADER))


def main():
    with open(os.path.join(DATA, "music.json")) as f:
        music = json.load(f)["music"]
    for m in music:
        path = os.path.join(DATA, "files", m["file"])
        os.makedirs(os.path.dirname(path), exist_ok=True)
        frames = math.ceil(m["duration"] * 22050 / 576)
        with open(path, "wb") as out:
            out.write(FRAME * frames)
        if "lyric" in m:
            lines = ["[%02d:%02d.00]%s %d" % (s // 60, s % 60, m["name"], s + 1) for s in range(m["duration"])]
            with open(os.path.join(DATA, "files", m["lyric"]), "w") as out:
                out.write("\n".join(["[roll-type:1]", "[ori:start]"] + lines + ["[ori:end]"]) + "\n")


if __name__ == "__main__":
    main()
