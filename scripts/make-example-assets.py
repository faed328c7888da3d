#!/usr/bin/env python3
"""Writes the home screen's example items src/main/assets/Example/0..4 (plain placeholder art).

Each item: image.jpg (a scene of solid shapes), maskImage.png (the frozen part painted in the editor's
mask colour 0xFFFF6464 on transparent, same size as the image), directions.txt (motion arrows, JSON as read
by JSONTool.JSON2Directions, points in the editor's normalized space: x, y in -1..1, y up),
anchorPointLines.txt (JSON as read by JSONTool.JSON2AnchorPointLines, same space) and otherInfo.txt
({"velocity": v}, read by LoadTool.initExamplePhoto; the editor's velocity slider runs 1..10).
Which files each item has follows PickingExamplePhotoView.loadExamplePhotos.
Needs python3 and ffmpeg (PNG -> JPEG).
"""
import json
import os
import struct
import subprocess
import sys
import tempfile
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "Example")
MASK = (255, 100, 100, 255)


class Canvas:
    def __init__(self, w, h, color, channels=3):
        self.w, self.h, self.c = w, h, channels
        self.px = bytearray(bytes(color[:channels]) * (w * h))

    def put(self, x, y, color):
        i = (y * self.w + x) * self.c
        self.px[i:i + self.c] = bytes(color[:self.c])

    def rect(self, x0, y0, x1, y1, color):
        row = bytes(color[:self.c]) * (max(0, min(x1, self.w) - max(x0, 0)))
        for y in range(max(y0, 0), min(y1, self.h)):
            i = (y * self.w + max(x0, 0)) * self.c
            self.px[i:i + len(row)] = row

    def ellipse(self, cx, cy, rx, ry, color):
        for y in range(max(0, cy - ry), min(self.h, cy + ry + 1)):
            dy = (y - cy) / ry
            if abs(dy) > 1:
                continue
            half = int(rx * (1 - dy * dy) ** 0.5)
            self.rect(cx - half, y, cx + half + 1, y + 1, color)

    def polygon(self, pts, color):
        ys = [p[1] for p in pts]
        for y in range(max(0, int(min(ys))), min(self.h, int(max(ys)) + 1)):
            xs = []
            for (xa, ya), (xb, yb) in zip(pts, pts[1:] + pts[:1]):
                if (ya <= y < yb) or (yb <= y < ya):
                    xs.append(xa + (y - ya) * (xb - xa) / (yb - ya))
            xs.sort()
            for a, b in zip(xs[0::2], xs[1::2]):
                self.rect(int(a), y, int(b) + 1, y + 1, color)

    def png(self, path):
        raw = b"".join(b"\0" + bytes(self.px[y * self.w * self.c:(y + 1) * self.w * self.c]) for y in range(self.h))
        ctype = 2 if self.c == 3 else 6

        def chunk(tag, data):
            return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xFFFFFFFF)

        with open(path, "wb") as f:
            f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, ctype, 0, 0, 0))
                    + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

    def jpg(self, path):
        with tempfile.TemporaryDirectory() as d:
            p = os.path.join(d, "i.png")
            self.png(p)
            subprocess.run(["ffmpeg", "-v", "error", "-y", "-i", p, "-q:v", "3", path], check=True)


def std(x, y, w, h):
    """image pixel -> the editor's normalized space (FPEditAnimationView.stdPointFromPoint)"""
    return {"x": round(-1 + 2.0 * x / w, 4), "y": round(1 - 2.0 * y / h, 4)}


def directions(arrows, w, h):
    out = []
    for i, (x0, y0, x1, y1) in enumerate(arrows):
        out.append({"startPoint": std(x0, y0, w, h), "endPoint": std(x1, y1, w, h), "groupId": i + 1,
                    "isStartDirection": True, "isEndDirection": True})
    return out


def lines(pts_lines, w, h):
    return [[std(x, y, w, h) for x, y in line] for line in pts_lines]


def write_item(n, image, mask, arrows, anchors, velocity):
    d = os.path.join(ROOT, str(n))
    os.makedirs(d, exist_ok=True)
    image.jpg(os.path.join(d, "image.jpg"))
    if mask is not None:
        mask.png(os.path.join(d, "maskImage.png"))
    with open(os.path.join(d, "directions.txt"), "w") as f:
        json.dump(directions(arrows, image.w, image.h), f)
    if anchors is not None:
        with open(os.path.join(d, "anchorPointLines.txt"), "w") as f:
            json.dump(lines(anchors, image.w, image.h), f)
    with open(os.path.join(d, "otherInfo.txt"), "w") as f:
        json.dump({"velocity": velocity}, f)


def main():
    # 0: sky with clouds over hills; clouds drift right, the horizon is anchored
    w, h = 540, 720
    c = Canvas(w, h, (110, 170, 235))
    c.ellipse(420, 120, 60, 60, (250, 215, 70))
    for cx, cy in ((140, 170), (330, 260), (200, 360)):
        c.ellipse(cx, cy, 90, 35, (245, 245, 250))
    c.polygon([(0, 470), (200, 400), (380, 460), (540, 420), (540, 720), (0, 720)], (70, 140, 70))
    write_item(0, c, None, [(60, 170, 220, 170), (250, 260, 410, 260), (120, 360, 280, 360)],
               [[(0, 470), (200, 400), (380, 460), (540, 420)]], 3.0)

    # 1: waterfall between grey cliffs; the cliffs are masked, the water falls
    w, h = 540, 960
    c = Canvas(w, h, (120, 120, 125))
    c.rect(190, 0, 350, 760, (90, 160, 230))
    c.rect(0, 760, 540, 960, (60, 120, 200))
    m = Canvas(w, h, (0, 0, 0, 0), 4)
    m.rect(0, 0, 190, 760, MASK)
    m.rect(350, 0, 540, 760, MASK)
    write_item(1, c, m, [(230, 80, 230, 700), (270, 80, 270, 700), (310, 80, 310, 700)],
               [[(190, 0), (190, 760)], [(350, 0), (350, 760)]], 5.0)

    # 2: sea under a sky; the sky and the beach are masked, the waves roll in
    w, h = 720, 540
    c = Canvas(w, h, (150, 200, 240))
    c.rect(0, 200, 720, 420, (30, 100, 170))
    c.rect(0, 420, 720, 540, (225, 200, 140))
    m = Canvas(w, h, (0, 0, 0, 0), 4)
    m.rect(0, 0, 720, 200, MASK)
    m.rect(0, 420, 720, 540, MASK)
    write_item(2, c, m, [(100, 260, 100, 400), (360, 260, 360, 400), (620, 260, 620, 400)], None, 2.0)

    # 3: river through a meadow; the meadow is masked, the river flows left to right
    w, h = 540, 540
    c = Canvas(w, h, (90, 170, 80))
    c.polygon([(0, 220), (540, 260), (540, 340), (0, 320)], (60, 130, 210))
    m = Canvas(w, h, (0, 0, 0, 0), 4)
    m.polygon([(0, 0), (540, 0), (540, 260), (0, 220)], MASK)
    m.polygon([(0, 320), (540, 340), (540, 540), (0, 540)], MASK)
    write_item(3, c, m, [(40, 265, 240, 280), (300, 285, 500, 300)], None, 4.0)

    # 4: tree in the wind; trunk and ground are masked, the crown sways, its edge is anchored
    w, h = 540, 810
    c = Canvas(w, h, (180, 215, 240))
    c.rect(0, 650, 540, 810, (110, 90, 60))
    c.rect(245, 420, 295, 650, (100, 70, 40))
    c.ellipse(270, 300, 170, 160, (40, 130, 50))
    m = Canvas(w, h, (0, 0, 0, 0), 4)
    m.rect(0, 650, 540, 810, MASK)
    m.rect(245, 460, 295, 650, MASK)
    write_item(4, c, m, [(180, 250, 260, 230), (300, 330, 380, 310)],
               [[(100, 460), (270, 470), (440, 460)]], 3.0)


if __name__ == "__main__":
    sys.exit(main())
