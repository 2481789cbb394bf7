#!/usr/bin/env python3
"""Writes data/files/zips/<bi_id>.zip for every template of data/templates.json, the same bytes on
every run. Each zip holds what the template's editor data names, relative to the unzipped folder:
  uiinfo.conf           the name, the output size and the merged-video rect the timeline takes its size from
  preview.png           the template's thumbnail
  <string input path>   a JSON file whose `keys` hold the input's first dropdown text
  <image input path>    the thumbnail, the picture the template starts with
  video_input.videoPath an MP4 with no tracks (the renderer stand-in plays nothing)
  video_input.videoEffect the effect: a JSON list of the inputs' files
usage: python3 stubs/server/zips.py
"""
import json
import os
import struct
import zipfile

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def box(kind, payload):
    return struct.pack(">I", 8 + len(payload)) + kind + payload


def empty_mp4():
    ftyp = box(b"ftyp", b"isom" + struct.pack(">I", 512) + b"isomiso2mp41")
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    mvhd = box(b"mvhd", struct.pack(">IIIII", 0, 0, 0, 1000, 0) + struct.pack(">IH", 0x10000, 0x100)
               + bytes(10) + matrix + bytes(24) + struct.pack(">I", 1))
    return ftyp + box(b"moov", mvhd)


def files(t, thumb):
    out = t["video_output"]
    ui = {"name": t["bi_name"], "width": out["width"], "height": out["height"],
          "videoConfig": {"mergedVideo": {"videoConfig": {"rect": [
              {"x": 0, "y": 0, "width": out["width"], "height": out["height"]}]}}}}
    yield "uiinfo.conf", json.dumps(ui, indent=2).encode()
    yield "preview.png", thumb
    for bean in t["input_list"]:
        if bean["type"] == "string":
            text = bean["dropdown"][0]["name"]
            yield bean["path"], json.dumps({k: text for k in bean["keys"]}, indent=2).encode()
        elif bean["type"] == "image":
            yield bean["path"], thumb
    video = t["video_input"]
    yield video["videoPath"], empty_mp4()
    effect = {"inputs": [bean["path"] for bean in t["input_list"]]}
    yield video["videoEffect"], json.dumps(effect, indent=2).encode()


def main():
    with open(os.path.join(DATA, "templates.json")) as f:
        templates = json.load(f)
    for t in templates:
        bi_id = t["bi_id"]
        with open(os.path.join(DATA, "files", "thumbs", bi_id + ".png"), "rb") as f:
            thumb = f.read()
        with zipfile.ZipFile(os.path.join(DATA, "files", "zips", bi_id + ".zip"), "w") as z:
            for name, data in files(t, thumb):
                info = zipfile.ZipInfo(name, date_time=(2024, 1, 1, 0, 0, 0))
                info.compress_type = zipfile.ZIP_DEFLATED
                info.external_attr = 0o600 << 16
                z.writestr(info, data)


if __name__ == "__main__":
    main()
