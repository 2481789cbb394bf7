#!/usr/bin/env python3
"""Writes data/files/zips/<bi_id>.zip for every template of data/templates.json, the same bytes on
every run. Each zip holds what the template's editor data names, relative to the unzipped folder:
  uiinfo.conf           the name, the output size and the merged-video rect the timeline takes its size from,
                        and the video inputs' paths (videoConfig.videos) the effect plays
  preview.png           the template's thumbnail
  <string input path>   a JSON file whose `keys` hold the input's first dropdown text
  <image input path>    the thumbnail, the picture the template starts with (also each other picture an
                        input names: segment types, multi_image's multiPath, a mask, serverPath)
  <video input path>    an MP4 with no tracks (video, each of multi_video's multiPath, a camera take)
  <music input path>    the first music of data/music.json (music.py writes it), with <path>.oflrc, an
                        empty lyric ("[]") that the picked music's lyric replaces
  <lyric input path>    the lyric lines (start, end, text) the user edits
  <effect input path>   its effect and uiinfoPath, and each choice's effect, uiinfo and video
  <camera effectPath>   the effect each camera step records with
  video_input.videoPath an MP4 with no tracks (the renderer stand-in plays nothing)
  video_input.videoEffect the effect: a JSON list of the inputs' files
A template with "pro_edit": 1 also ships the renderer's timeline, as the pro editor needs it:
  timeline0.sky         the timeline (the renderer stand-in reads its "videoParams" only)
  skyinput0.conf        which timeline names each input's file feeds
It also writes, for every effect of data/effects.json (the pro editor's effects):
  files/effects/zips/<id>.zip    effect0.ofeffect (its OrangeFilter version), uiinfo.conf (size, place)
                                 and the files its inputs name (a picture, a text file by its keys)
  files/effects/thumbs/<id>.png  and files/effects/icons/<category>.png: one-colour pictures
  files/effects/fonts/<font>.ttf the fonts the effects name (plain files: nothing draws them)
and for every background video of data/bg_videos.json (the template maker's backgrounds):
  files/bgvideos/<id>.mp4 and <id>.png  an MP4 with no tracks and a one-colour cover
usage: python3 stubs/server/zips.py
"""
import json
import os
import struct
import zipfile
import zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def box(kind, payload):
    return struct.pack(">I", 8 + len(payload)) + kind + payload


def empty_mp4():
    ftyp = box(b"ftyp", b"isom" + struct.pack(">I", 512) + b"isomiso2mp41")
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    mvhd = box(b"mvhd", struct.pack(">IIIII", 0, 0, 0, 1000, 0) + struct.pack(">IH", 0x10000, 0x100)
               + bytes(10) + matrix + bytes(24) + struct.pack(">I", 1))
    return ftyp + box(b"moov", mvhd)


def input_files(bean, thumb, music):
    kind = bean["type"]
    if kind == "string":
        text = bean["dropdown"][0]["name"]
        yield bean["path"], json.dumps({k: text for k in bean["keys"]}, indent=2).encode()
    elif kind in ("image", "segmentimage", "headsegmentimage", "catdogsegment"):
        for key in ("path", "mask", "maskBg", "serverPath"):
            if key in bean:
                yield bean[key], thumb
    elif kind == "multi_image":
        for item in bean["multiPath"]:
            yield item["path"], thumb
    elif kind == "video":
        yield bean["path"], empty_mp4()
    elif kind == "multi_video":
        for item in bean["multiPath"]:
            yield item["path"], empty_mp4()
    elif kind == "music":
        yield bean["path"], music
        yield bean["path"] + ".oflrc", b"[]"
    elif kind == "lyric":
        lines = [{"start": i * 1000, "end": i * 1000 + 1000, "text": "Line %d" % (i + 1)} for i in range(3)]
        yield bean["path"], json.dumps(lines, indent=2).encode()
    elif kind == "effect":
        yield bean["path"], json.dumps({"name": bean["title"]}, indent=2).encode()
        yield bean["uiinfoPath"], json.dumps({"name": bean["title"]}, indent=2).encode()
        for choice in bean["dropdown"]:
            yield choice["path"], json.dumps({"name": choice["name"]}, indent=2).encode()
            yield choice["uiinfoPath"], json.dumps({"name": choice["name"]}, indent=2).encode()
            yield choice["videoPath"], empty_mp4()
    elif kind == "open_camera":
        for camera in bean["multiCameraInfo"]:
            yield camera["effectPath"], json.dumps({"name": bean["title"]}, indent=2).encode()
            yield camera["outputPath"], empty_mp4()


def files(t, thumb, music):
    out = t["video_output"]
    ui = {"name": t["bi_name"], "width": out["width"], "height": out["height"],
          "videoConfig": {"mergedVideo": {"videoConfig": {"rect": [
              {"x": 0, "y": 0, "width": out["width"], "height": out["height"]}]}}}}
    # The input videos the effect plays: the timeline names each, so a picked video replaces it.
    videos = [{"filePath": item["path"]} for bean in t["input_list"] if bean["type"] in ("video", "multi_video")
              for item in (bean["multiPath"] if bean["type"] == "multi_video" else [bean])]
    if videos:
        ui["videoConfig"]["videos"] = videos
    yield "uiinfo.conf", json.dumps(ui, indent=2).encode()
    yield "preview.png", thumb
    written = set()
    for bean in t["input_list"]:
        for name, data in input_files(bean, thumb, music):
            if name not in written:
                written.add(name)
                yield name, data
    video = t["video_input"]
    yield video["videoPath"], empty_mp4()
    effect = {"inputs": [bean["path"] for bean in t["input_list"] if "path" in bean]}
    yield video["videoEffect"], json.dumps(effect, indent=2).encode()
    if t.get("pro_edit") == 1:
        timeline = {"videoParams": {"width": out["width"], "height": out["height"], "frameRate": out["fps"], "scaleMode": 1},
                    "tracks": [{"type": "video", "clips": [{"path": video["videoPath"]}],
                                "effects": [{"name": "main", "path": video["videoEffect"]}]}]}
        yield "timeline0.sky", json.dumps(timeline, indent=2).encode()
        inputs = [{"path": bean["path"], "skyNames": [bean["id"]]} for bean in t["input_list"]]
        yield "skyinput0.conf", json.dumps(inputs, indent=2).encode()


def png(rgb, size=8):
    """A one-colour PNG."""
    def chunk(kind, payload):
        return struct.pack(">I", len(payload)) + kind + payload + struct.pack(">I", zlib.crc32(kind + payload))
    rows = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    header = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")


def effect_files(e, picture):
    yield "effect0.ofeffect", json.dumps({"ofversion": e["ofversion"], "name": e["name"]}, indent=2).encode()
    yield "uiinfo.conf", json.dumps(e["ui"], indent=2).encode()
    for bean in e.get("input_list", []):
        if bean["type"] == "image":
            yield bean["path"], picture
        elif bean["type"] == "string":
            yield bean["path"], json.dumps({k: e["name"] for k in bean["keys"]}, indent=2).encode()


def write_zip(path, entries):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, "w") as z:
        for name, data in entries:
            info = zipfile.ZipInfo(name, date_time=(2024, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            info.external_attr = 0o600 << 16
            z.writestr(info, data)


def write_file(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def effects():
    with open(os.path.join(DATA, "effects.json")) as f:
        data = json.load(f)
    root = os.path.join(DATA, "files")
    for i, c in enumerate(data["categories"]):
        write_file(os.path.join(root, c["icon"]), png((60 * i % 256, 120, 200)))
    for e in data["effects"]:
        picture = png(((e["id"] * 37) % 256, (e["id"] * 91) % 256, 160))
        write_file(os.path.join(root, "effects", "thumbs", "%d.png" % e["id"]), picture)
        write_zip(os.path.join(root, "effects", "zips", "%d.zip" % e["id"]), effect_files(e, picture))
    for font in data["fonts"]:
        write_file(os.path.join(root, font["file"]), ("stand-in font " + font["fontName"] + "\n").encode())


def bg_videos():
    """files/bgvideos/<id>.mp4 (an MP4 with no tracks) and <id>.png (a one-colour cover) for every
    background video of data/bg_videos.json, the template maker's backgrounds."""
    with open(os.path.join(DATA, "bg_videos.json")) as f:
        data = json.load(f)
    root = os.path.join(DATA, "files", "bgvideos")
    for c in data["categories"]:
        for v in c["videos"]:
            write_file(os.path.join(root, "%d.mp4" % v["id"]), empty_mp4())
            write_file(os.path.join(root, "%d.png" % v["id"]), png(((v["id"] * 53) % 256, 90, (v["id"] * 17) % 256)))


def main():
    with open(os.path.join(DATA, "templates.json")) as f:
        templates = json.load(f)
    with open(os.path.join(DATA, "music.json")) as f:
        first_music = json.load(f)["music"][0]["file"]
    with open(os.path.join(DATA, "files", first_music), "rb") as f:
        music = f.read()
    for t in templates:
        bi_id = t["bi_id"]
        thumb_path = os.path.join(DATA, "files", "thumbs", bi_id + ".png")
        if not os.path.exists(thumb_path):
            # A template without its thumbnail gets a one-colour one of its id.
            write_file(thumb_path, png(((t["id"] * 53) % 256, (t["id"] * 97) % 256, 120), 96))
        with open(thumb_path, "rb") as f:
            thumb = f.read()
        write_zip(os.path.join(DATA, "files", "zips", bi_id + ".zip"), files(t, thumb, music))
    effects()
    bg_videos()


if __name__ == "__main__":
    main()
