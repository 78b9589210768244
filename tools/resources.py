#!/usr/bin/env python3
"""Writes the game's placeholder art and sound under src/main/resources: plain one-colour PNG
images of the sizes the layouts need (.dat images are PNGs), the image packs (.dat: a byte count,
then each PNG as an int length and its bytes) and empty MIDI tunes. Run it from the repository's
top folder; the text data files beside them are kept by hand."""
import os, struct, zlib

OUT = 'src/main/resources'


def png(w, h, rgba):
    raw = b''.join(b'\0' + bytes(rgba) * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def write(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def image(name, w, h, rgba=(128, 128, 128, 255)):
    write(name, png(w, h, rgba))


def pack(name, sizes):
    data = bytes([len(sizes)])
    for w, h, rgba in sizes:
        p = png(w, h, rgba)
        data += struct.pack('>I', len(p)) + p
    write(name, data)


GREY, WHITE, DARK, GOLD, RED = (128, 128, 128, 255), (255, 255, 255, 255), (40, 40, 40, 255), (230, 190, 60, 255), (200, 40, 40, 255)

# Title menu: the logos, the entries (elementImages by elementNames), the sound question, the intro.
image('/img/logo0.png', 120, 60, DARK)
image('/img/logo1.png', 120, 60, WHITE)
image('/img/copyright.png', 240, 16, DARK)
menu = {'word8': (100, 16), 'word9': (100, 16), 'jt': (10, 14), 'sphinx': (40, 40), '0_1': (14, 12), '0_2': (14, 12),
        'up': (16, 8), 'left': (16, 16), 'kai': (24, 16), 'guan': (24, 16), 'p1': (120, 40), 'p2': (120, 40),
        'p3': (120, 40), 'fanhui': (40, 20), 'shangchuan': (40, 20), 'gengduo': (40, 20), 'xiazai': (40, 20)}
for n in ['word0', 'word1', 'word2', 'word3', 'word4', 'word5', 'word6', 'word20', 'word21', 'word22']:
    menu[n] = (80, 20)
for n, (w, h) in menu.items():
    image('/img/%s.dat' % n, w, h, GOLD)
image('/img/sound_0.dat', 160, 30, GOLD)
image('/img/sound_1.dat', 100, 20, GOLD)
image('/flash/m0.dat', 240, 320, (30, 40, 80, 255))
image('/flash/m1.dat', 120, 60, GOLD)
image('/flash/m20.dat', 200, 60, (90, 60, 30, 255))
image('/flash/m21.dat', 180, 40, GOLD)
for i in range(2, 23):
    if i not in (20, 21):
        image('/flash/m%d.dat' % i, 200, 200, (20 + i * 8, 20, 60, 255))
# Help pages 0 to 6 and the story box 7 to 10 (help.bin lays them out).
pack('/da/help.dat', [(170, 190, (60 + i * 20, 60, 90, 255)) for i in range(7)] + [(240, 120, (60, 40, 20, 255))])

# Play: the ui pack (indices as GameplayScreen draws them), clouds, bars, particles, frames.
ui = [(16, 16, GREY)] * 242
for i in (0, 1, 2, 4):
    ui[i] = (14, 12, RED if i != 4 else DARK)
for i in (6, 7):
    ui[i] = (8, 8, WHITE)
for i in range(104, 113):
    ui[i] = (36, 36, (50 + (i - 104) * 15, 80, 50, 255))
ui[56] = ui[57] = ui[58] = (40, 16, WHITE)
ui[60] = (170, 200, (60, 50, 40, 255))
ui[61] = (170, 40, (90, 70, 50, 255))
ui[62] = (90, 40, (90, 70, 50, 255))
ui[63] = (120, 80, (90, 70, 50, 255))
for i, s in enumerate((40, 90, 140)):
    ui[65 + i] = (s, s, (60, 50, 40, 255))
for i in range(224, 228):
    ui[i] = (10, 10, WHITE)
ui[223] = (28, 28, DARK)
ui[229] = (80, 20, DARK)
ui[230] = (80, 10, WHITE)
ui[231] = (50, 50, DARK)
for i in range(237, 242):
    ui[i] = (40, 12, WHITE)
pack('/da/ui.dat', [(w, h, c) for w, h, c in ui])
for n, (w, h) in {'yun1': (60, 30), 'yun2': (50, 24), 'bosshp': (10, 8), 'bosshp2': (20, 8), 'txc': (120, 160), 'xue': (3, 3)}.items():
    image('/img/%s.dat' % n, w, h, WHITE if n != 'txc' else (255, 255, 255, 90))
for i in range(8):
    image('/img/star%d.dat' % i, 4, 4, GOLD)
for i in range(5):
    image('/img/yuan%d.dat' % i, 40, 60, (120, 100, 80, 255))
# Tiles of set 0, one image a type (the level files' 'g' is type 55): 0 floor, 1 wall, 2 water,
# 3 grass, 4 track, 55 rock; the types no level uses are floor.
tiles = {0: (70, 110, 60, 255), 1: (90, 80, 70, 255), 2: (60, 90, 160, 255), 3: (80, 130, 70, 255), 4: (120, 120, 120, 255), 55: (30, 30, 40, 255)}
pack('/map/tiles0.dat', [(16, 16, tiles.get(t, tiles[0])) for t in range(56)])

# Sprites: one image each, laid out by its /spr/NAME.txt.
for name, (w, h) in {'hero': (24, 32), 'unit': (24, 24), 'effect': (16, 16), 'boss': (48, 48)}.items():
    image('/spr/%s.png' % name, w, h, {'hero': (40, 60, 200, 255), 'unit': (200, 60, 40, 255), 'effect': (250, 230, 120, 200), 'boss': (150, 20, 20, 255)}[name])

# Music: a MIDI file with one empty track.
midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'
for n in ['menu', 'z1', 'z2', 'home', 'effect2']:
    write('/music/%s.mid' % n, midi)

# Levels: /map/ID.txt (see CellGeometry), 20 x 26 tiles, walled, chained by doors (type 30) so a
# new game walks from level 12 through every level: the door at the top leads on, the one at the
# bottom back. Actors are "kind type column row variant target [script/label]".
CHAIN = [12, 11, 10, 13, 9, 14, 15, 16, 17, 18, 58, 59, 25, 27, 28, 30, 0, 37, 26, 38, 8, 54, 52,
         51, 6, 33, 48, 34, 56, 63, 19, 20, 21, 22, 35, 57, 62]
PILLARS = [37, 26, 58, 0, 38, 8, 54, 52]
EXTRA = {
    12: ['1 35 6 20 0 0', '1 35 14 12 4 0'],
    11: ['1 35 5 8 1 0', '1 35 15 8 2 0', '1 35 10 6 0 0'],
    10: ['2 100 5 8 0 1', '2 100 15 8 0 2'],
    13: ['2 108 10 8 0 8', '2 100 5 12 0 1'],
    14: ['1 40 6 10 0 0 t_plot31/t_plot31'],
    15: ['1 40 6 10 0 0 heal/heal'],
    16: ['1 40 6 10 0 0 results/results'],
    19: ['1 41 10 16 1 0 rooms/icons'],
    57: ['2 110 10 8 0 0'],
}
for n, level in enumerate(CHAIN):
    rows = [['0'] * 20 for _ in range(26)]
    for r in range(26):
        rows[r][0] = rows[r][19] = '1'
    rows[0] = rows[25] = ['1'] * 20
    if level == 12:
        for c in range(4, 9):
            rows[15][c] = '1'
        rows[5][3] = rows[5][4] = '2'
        rows[6][3] = 'g'
    if level == 17:
        for r in range(8, 18):
            rows[r][6] = '4'
    actors = EXTRA.get(level, [])[:]
    if n + 1 < len(CHAIN):
        actors.append('3 30 10 1 0 %d' % CHAIN[n + 1])
    if n > 0:
        actors.append('3 30 10 24 1 %d' % CHAIN[n - 1])
    if level == 12:
        actors.insert(0, '0 0 10 20 0 0')
    if level in PILLARS:
        actors += ['1 41 %d %d 1 0 zhuzi/stage' % p for p in [(4, 4), (15, 4), (4, 21), (15, 21)]]
    text = '0 20 26\n' + '\n'.join(''.join(r) for r in rows) + '\n' + '\n'.join(actors) + '\n'
    write('/map/%d.txt' % level, text.encode())
