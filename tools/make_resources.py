#!/usr/bin/env python3
"""Writes the game's binary resources (data tables, sprites, maps, placeholder images, music) into
src/main/resources.  Formats: ../shared/design/resources.md.  Run: python3 tools/make_resources.py
The art is blank placeholders: flat coloured boxes of the sizes the code assumes."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def u16(v): return struct.pack('>H', v & 0xFFFF)
def s16(v): return struct.pack('>h', v)
def utf(s):
    b = s.encode('utf-8')
    return u16(len(b)) + b


# ---- data tables (DataTable.java) ----------------------------------------------------------------
def table(name, sizes, rows, text_rows=(), notes=None):
    """sizes: byte width of each numeric column; rows: numeric rows; text_rows: rows of text cells."""
    text_cols = len(text_rows[0]) if text_rows else 0
    out = u16(len(sizes) + text_cols) + u16(len(rows)) + bytes([len(sizes)]) + bytes(sizes)
    fmt = {1: '>b', 2: '>h', 4: '>i'}
    for row in rows:
        row = list(row) + [0] * (len(sizes) - len(row))
        out += b''.join(struct.pack(fmt[s], v) for s, v in zip(sizes, row))
    text = ''.join(c + ';' for r in text_rows for c in r)
    if notes:
        text += '^' + ';'.join(notes) + ';'
    write('/data/' + name, out + b'\0\0' + text.encode('utf-8'))


# ---- animations (.act, AnimationData.java) ------------------------------------------------------
def act(name, rects, frames, seqs):
    """rects: (x,y,w,h) in the png; frames: (boxA, boxB, [(rect,dx,dy,transform)]); seqs: [frame...]"""
    out = u16(len(rects)) + b''.join(s16(v) for r in rects for v in r)
    out += u16(len(frames))
    for box_a, box_b, parts in frames:
        out += u16(len(parts)) + b''.join(s16(v) for v in tuple(box_a) + tuple(box_b))
        out += b''.join(s16(v) for p in parts for v in p)
    out += u16(len(seqs)) + b''.join(u16(len(s)) + b''.join(s16(f) for f in s) for s in seqs)
    write('/sprite/' + name + '.act', out)


# ---- images -------------------------------------------------------------------------------------
def png(path, w, h, boxes):
    """boxes: (x, y, w, h, rgba, outline) drawn in order onto a transparent image."""
    px = [[(0, 0, 0, 0)] * w for _ in range(h)]
    for bx, by, bw, bh, c, outline in boxes:
        for y in range(max(by, 0), min(by + bh, h)):
            for x in range(max(bx, 0), min(bx + bw, w)):
                edge = x in (bx, bx + bw - 1) or y in (by, by + bh - 1)
                if not outline or edge:
                    px[y][x] = c
    raw = b''.join(b'\0' + b''.join(bytes(p) for p in row) for row in px)

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    write(path, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def rgb(v, a=255): return ((v >> 16) & 255, (v >> 8) & 255, v & 255, a)


def block(path, w, h, color, outline=0x202020):
    png(path, w, h, [(0, 0, w, h, rgb(color), False), (0, 0, w, h, rgb(outline), True)])


def frame(path, w, h, color):
    png(path, w, h, [(0, 0, w, h, rgb(color), True), (1, 1, w - 2, h - 2, rgb(color), True)])


# seven-segment glyphs for the number strips "0123456789^/*+." (GameScreen.drawFontText)
SEGS = ['abcdef', 'bc', 'abged', 'abgcd', 'fgbc', 'afgcd', 'afgedc', 'abc', 'abcdefg', 'abcdfg', 'fab', 'be', 'g', 'g', 'd']


def digits(path, gw, gh, color):
    t = max(1, gw // 7)
    boxes = []
    for i, segs in enumerate(SEGS):
        x0, m = i * gw + 1, gh // 2
        pos = {'a': (x0, 0, gw - 2, t), 'd': (x0, gh - t, gw - 2, t), 'g': (x0, m - t // 2, gw - 2, t),
               'f': (x0, 0, t, m), 'b': (x0 + gw - 2 - t, 0, t, m), 'e': (x0, m, t, gh - m),
               'c': (x0 + gw - 2 - t, m, t, gh - m)}
        if i == 13:   # '+': vertical stroke too
            boxes.append((x0 + gw // 2 - t, gh // 4, t, gh // 2, rgb(color), False))
        boxes += [pos[s] + (rgb(color), False) for s in segs]
    png(path, gw * len(SEGS), gh, boxes)


# ---- music --------------------------------------------------------------------------------------
def midi(path, notes):
    track = b'\x00\xc0\x00'
    for n in notes:
        track += b'\x00\x90' + bytes([n, 90]) + b'\x83\x60\x80' + bytes([n, 0])
    track += b'\x00\xff\x2f\x00'
    write(path, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(track)) + track)


def body_sprite(name, w, h, color, seqs):
    """An actor: rects body, hurt body, lying body, weapon swing; frames idle, step, hurt, lying, attack
    (box A = body for the hit test, box B = the swing in front); seqs: frame lists."""
    swing = w + 12
    png('/sprite/' + name + '.png', w * 2 + h + swing, h, [
        (0, 0, w, h, rgb(color), False), (w, 0, w, h, rgb(0xE04040), False),
        (2 * w, h - w // 2 - 1, h, w // 2 + 1, rgb(color), False), (2 * w + h, 0, swing, 6, rgb(0xFFFF80), False)])
    body = (-w // 2, -h, w, h)
    act(name, [(0, 0, w, h), (w, 0, w, h), (2 * w, h - w // 2 - 1, h, w // 2 + 1), (2 * w + h, 0, swing, 6)], [
        (body, (0, 0, 0, 0), [(0, -w // 2, -h, 0)]),
        (body, (0, 0, 0, 0), [(0, -w // 2, -h - 2, 0)]),
        (body, (0, 0, 0, 0), [(1, -w // 2, -h, 0)]),
        (body, (0, 0, 0, 0), [(2, -h // 2, -w // 2, 0)]),
        (body, (0, -h, swing + w // 2, h), [(0, -w // 2, -h, 0), (3, w // 2 - 2, -h * 2 // 3, 0)])], seqs)


def level_map(name, rows, cols, walls, events, objects):
    """A level (GameScreen.loadLevel): 16 px tiles, 1 floor, -2 wall (blocked), 3 path; events: (row, col, text);
    objects: (x, y, spec)."""
    ids = [[-2 if r in (0, rows - 1) or c in (0, cols - 1) or (r, c) in walls else 1 for c in range(cols)]
           for r in range(rows)]
    for r, c, e in events:
        ids[r][c] = 3
    out = u16(0) + u16(0) + utf(name) + u16(rows) + u16(cols) + bytes([16, 16])
    out += bytes(v & 255 for row in ids for v in row) + bytes(rows * cols)
    out += u16(len(events)) + b''.join(u16(r * cols + c) + utf(e) for r, c, e in events)
    out += u16(len(objects)) + b''.join(u16(x) + u16(y) + utf(spec) for x, y, spec in objects)
    write('/map/' + name + '.map', out)


def room_grid(names, size, rooms):
    """The rooms of a stage (GameScreen.loadMap): a size x size grid; rooms: cell -> attribute."""
    cells = [1 if i in rooms else 0 for i in range(size * size)]
    out = u16(0) + u16(0) + utf('') + u16(size) + u16(size) + bytes([16, 16]) + bytes(cells) + bytes(size * size)
    out += u16(len(rooms)) + b''.join(u16(i) + utf(a) for i, a in sorted(rooms.items()))
    for n in names:
        write('/map/' + n + '.map', out)


def one_box_sprite(name, w, h, color, nseq, box_a=(0, 0, 0, 0), box_b=(0, 0, 0, 0)):
    """A sprite of one coloured box centred on its foot point, with nseq one-frame sequences."""
    block('/sprite/' + name + '.png', w, h, color)
    act(name, [(0, 0, w, h)], [(box_a, box_b, [(0, -w // 2, -h, 0)])], [[0]] * nseq)


def effect(name, w, h, color, lengths):
    """An effect: one box on its foot point that hurts (box B), sequences of the given lengths."""
    block('/sprite/' + name + '.png', w, h, color)
    act(name, [(0, 0, w, h)], [((0, 0, 0, 0), (-w // 2, -h, w, h), [(0, -w // 2, -h, 0)])], [[0] * n for n in lengths])


def with_(base, extra):
    d = dict(base)
    d.update(extra)
    return d


def game_menu():
    """The UI skin (resources.md 4.3).  Rects 60-66 frame every panel, 10/27/42/43/45 are the ListPanel
    ornaments.  Sequences (one frame of 84 parts each, part (dx, dy) drawn at the screen centre + (dx, dy),
    i.e. at (120+dx, 160+dy) on 240x320): 0-4 the tabs 状态 物品 技能 任务 系统, 5 the shop, 6-9 the skills
    tab with skill 0-3 chosen, 10 the loot grid, 11 the prompts (death, revive shop, leaving the loot).
    The code draws its figures and texts at the parts it reads; those parts use transparent rects (anchors)
    or the plates before the figures.  Everything else is plain boxes: the page, a tab strip with the open
    tab lit, slots, frames, and coloured plates before the figures (red HP, blue MP, orange attack, ...)."""
    T = None   # transparent
    spec = {   # rect: (w, h, fill, outline)
        0: (220, 270, 0x203050, 0xC0C0E0), 1: (1, 1, T, T), 2: (21, 21, 0x304468, 0x8090B0),
        6: (200, 100, 0x203050, 0xC0C0E0), 7: (40, 10, 0x405078, T), 8: (40, 10, 0xE0E8FF, T),
        9: (40, 48, T, 0x8090B0), 10: (8, 8, T, T),
        11: (12, 8, 0x60C060, T), 12: (12, 8, 0xE0C030, T), 13: (12, 8, 0xFFD700, T), 14: (12, 8, 0xE03030, T),
        15: (12, 8, 0x3050E0, T), 16: (12, 8, 0xFF8020, T), 17: (12, 8, 0xA0A0A0, T), 18: (12, 8, 0xC060E0, T),
        19: (12, 8, 0x40E0E0, T), 20: (12, 10, T, T), 21: (70, 16, T, T), 22: (110, 191, T, T),
        23: (200, 196, T, 0x8090B0), 24: (200, 18, T, 0xFFE040), 25: (12, 12, 0x4060A0, 0x8090B0),
        26: (200, 1, 0x8090B0, T), 27: (10, 10, T, T), 28: (36, 36, T, 0x8090B0), 29: (140, 18, 0x304468, T),
        42: (10, 10, 0xE0C060, T), 43: (10, 10, 0xE0C060, T), 45: (8, 8, 0xFFE040, T),
        60: (8, 3, 0xC0C0E0, T), 61: (3, 8, 0xC0C0E0, T), 62: (16, 16, 0x203050, T),
        65: (6, 6, 0xE0E0FF, T), 66: (6, 6, 0xE0E0FF, T)}
    rects, boxes, x, y, row_h = {}, [], 0, 0, 0
    for i in sorted(spec, key=lambda k: -spec[k][1]):     # shelf packing, 256 wide
        w, h, fill, line = spec[i]
        if x + w > 256:
            x, y, row_h = 0, y + row_h + 1, 0
        rects[i] = (x, y, w, h)
        if fill is not None:
            boxes.append((x, y, w, h, rgb(fill), False))
        if line is not None:
            boxes.append((x, y, w, h, rgb(line), True))
        x, row_h = x + w + 1, max(row_h, h)
    png('/sprite/gameMenu.png', 256, y + row_h, boxes)
    rects = [rects.get(i, rects[1]) for i in range(67)]

    tabs = lambda k: dict((1 + i, (8 if i == k else 7, -105 + 42 * i, -131)) for i in range(5))
    grid = lambda first, top: dict((first + i, (2, -80 + i % 7 * 23, top + i // 7 * 23)) for i in range(21))
    pages = {
        0: with_(tabs(0), {6: (9, -100, -115), 41: (1, -80, -100), 10: (26, -100, -58),
                           7: (11, -48, -110), 63: (1, -35, -110), 8: (12, -48, -96), 64: (1, -35, -96),
                           9: (13, -48, -82), 65: (1, -35, -82),
                           58: (14, -90, -42), 59: (15, -90, -20), 60: (16, -90, 2), 61: (17, -90, 24),
                           62: (18, -90, 46)}),
        # bag: gold, the chosen item's name, the grid; part 55 + (column + 6) % 7 places the 使用/卖掉 popup of
        # a column (at x = 140 + dy, y = 163 + dx; when x > 120 it ends 15 px left of x): 56, the gold anchor,
        # puts column 2's popup left of it
        1: with_(with_(tabs(1), grid(63, -70)), {6: (13, -95, -115), 56: (1, -83, -115), 54: (1, -100, -100),
                                                 61: (1, -83, -76), 55: (1, -83, -53), 57: (1, -83, -19),
                                                 58: (1, -83, 4), 59: (1, -83, 27), 60: (1, -83, 50)}),
        2: with_(tabs(2), dict([(46, (19, -90, -110))] + [(59 + i, (25, -90, -90 + 25 * i)) for i in range(4)]
                               + [(7 + i, (11, 45, -87 + 25 * i)) for i in range(4)]
                               + [(63 + i, (1, 57, -90 + 25 * i)) for i in range(4)])),
        3: with_(tabs(3), {49: (28, -98, -112), 6: (29, -50, -106), 45: (21, -50, -105),
                           7: (23, -100, -70), 58: (22, -98, -68)}),
        4: with_(tabs(4), {45: (1, 0, -90)}),
        5: with_(grid(47, -100), {6: (13, -95, -120), 39: (1, -83, -120), 69: (1, -98, 40), 36: (1, -95, 54)}),
        10: with_(grid(47, -100), {69: (1, -98, 40), 38: (1, -95, 54)}),
        11: {20: (20, -100, -50)},
    }
    for k in range(4):   # the skills tab with skill k chosen: its row lit, its figures below
        pages[6 + k] = with_(pages[2], {11: (24, -100, -93 + 25 * k), 12: (26, -100, 15),
                                        68: (15, -90, 45), 67: (16, -90, 60), 69: (17, -90, 75),
                                        73: (19, 10, 45), 79: (16, 10, 60), 80: (17, 10, 75), 81: (18, 10, 90)})
    frames = []
    for k in range(12):
        parts = [(1, 0, 0, 0)] * 84
        parts[0] = (6, -100, -50, 0) if k == 11 else (0, -110, -135, 0)
        for i, (r, x, y) in pages[k].items():
            parts[i] = (r, x, y, 0)
        frames.append(((0, 0, 0, 0), (0, 0, 0, 0), parts))
    act('gameMenu', rects, frames, [[k] for k in range(12)])


def main():
    game_menu()
    # start-up: hit sparks, title menu, logo, HUD, number strips, music
    one_box_sprite('sji1', 12, 12, 0xFFFF60, 5)
    one_box_sprite('sji2', 12, 12, 0xFFA040, 5)
    menu_colors = [0x3060C0, 0x30A060, 0xA08030, 0x8040A0, 0x40A0A0, 0xA04040]
    png('/sprite/mainMenu.png', 110, 22 * 6, [(0, 22 * i, 110, 22, rgb(c), False) for i, c in enumerate(menu_colors)])
    act('mainMenu', [(0, 22 * i, 110, 22) for i in range(6)],
        [((0, 0, 0, 0), (0, 0, 0, 0), [(i, -55, -40, 0)]) for i in range(6)], [[i] for i in range(6)])
    block('/logo1.png', 120, 60, 0xC03030)
    block('/image/main.png', 240, 320, 0x102040)
    digits('/image/num-1.png', 22, 24, 0xFFFFFF)
    digits('/image/num-2.png', 22, 24, 0xFF4040)
    digits('/image/num-3.png', 6, 8, 0xFFFFFF)
    frame('/image/br1.png', 120, 60, 0xC0C0C0)
    block('/image/br2.png', 56, 6, 0xE03030, 0xE03030)
    block('/image/br3.png', 56, 6, 0x3050E0, 0x3050E0)
    block('/image/br4.png', 56, 5, 0xE0C030, 0xE0C030)
    frame('/image/br5.png', 120, 40, 0xC0C0C0)
    block('/image/br6.png', 70, 6, 0xE03030, 0xE03030)
    block('/image/br7.png', 30, 10, 0x808080)
    block('/image/br8.png', 50, 4, 0xE0C030, 0xE0C030)
    png('/image/br9.png', 84, 21, [(21 * i, 0, 21, 21, rgb(0x4060A0), True) for i in range(4)])
    block('/image/br10.png', 40, 20, 0x404040)
    block('/image/bj.png', 40, 20, 0xFF00FF)    # crit mark, centred on the hit (drawEffects, effect 2)
    block('/image/miss.png', 30, 12, 0x00FFFF)  # dodge mark, rising from the hit (drawEffects, effect 4)
    midi('/music/b1.mid', [60, 64, 67, 72, 67, 64])

    # actors (sprite.dat): heroes, monsters, door gate (row 4, doors of level events), chests, boss,
    # portal (row 30, other level events)
    hero = [1, 200, 50, 20, 5, 0, 0, 0, 5, 5, 0, 0, 0, 0, 4]
    rows = [[k, 0] + hero for k in range(3)] + [
        [3, 1, 1, 60, 0, 12, 2, 0, 0, 2, 0, 5, 20, 0, 12, 0, 2, 0, 0, 0, 0, 0],
        [4, 2],
        [5, 1, 2, 90, 0, 16, 4, 0, 0, 3, 5, 5, 30, 1, 18, 0, 3, 0, 0, 0, 0, 0],
        [6, 4], [7, 4],
        [8, 1, 3, 400, 0, 25, 6, 0, 0, 4, 5, 0, 200, 10, 60, 0, 2, 0, 0, 0, 0, 0],
    ] + [[k, 2] for k in range(9, 30)] + [[30, 2]]
    text = [['主角', 'role', '-']] * 3 + [['小妖', 'm1', 'A0'], ['石门', 'door', '-'], ['狼妖', 'm2', 'A0'],
                                          ['宝箱', 'box', '-'], ['铁箱', 'box', '-'], ['山妖王', 'boss', 'A1']]
    text += [['-', 'portal', '-']] * 22
    table('sprite.dat', [2] * 22, rows, text)
    body_sprite('role', 16, 32, 0x3070E0, [[0], [0, 1], [2, 2], [2, 2], [3, 3], [3, 3], [0, 4, 4, 4, 0], [0, 4, 4, 4, 0],
                                            [0, 4, 4, 0], [0, 4, 4, 4, 0], [0], [0, 4, 4, 4, 4, 4, 4, 0], [0, 4, 4, 4, 0],
                                            [0, 4, 4, 4, 0], [0, 4, 4, 4, 4, 0], [3, 3, 0], [4]])
    monster = [[0], [0, 1], [2, 2], [2], [3], [3, 3], [0, 4, 4, 0], [0, 4, 4, 4, 0], [0, 4, 4, 4, 4, 0]]
    body_sprite('m1', 16, 24, 0x40A040, monster)
    body_sprite('m2', 20, 24, 0x806040, monster)
    body_sprite('boss', 28, 44, 0x8030A0, monster)
    body_sprite('npc', 16, 30, 0xC08040, [[0]] * 4)
    one_box_sprite('door', 16, 24, 0x707070, 2)
    png('/sprite/box.png', 32, 14, [(0, 0, 16, 14, rgb(0xB08020), False), (16, 0, 16, 14, rgb(0x604010), False)])
    act('box', [(0, 0, 16, 14), (16, 0, 16, 14)], [((-8, -14, 16, 14), (0, 0, 0, 0), [(i, -8, -14, 0)]) for i in range(2)],
        [[0], [1]])
    one_box_sprite('portal', 16, 8, 0x60E0E0, 1)

    # world map, stage list, room map
    block('/image/world_background.png', 240, 320, 0x305030)
    png('/image/index.png', 10, 10, [(0, 0, 10, 10, rgb(0xFFFFFF), False), (2, 2, 6, 6, rgb(0xFF2020), False)])
    block('/image/a3.png', 8, 8, 0xFFE040)
    png('/map/lit.png', 32, 16, [(0, 0, 16, 16, rgb(0x608060), False), (0, 0, 16, 16, rgb(0x304030), True)])
    block('/image/ltnpc.png', 10, 10, 0x3070E0)
    block('/image/ltbos.png', 10, 10, 0xA030C0)
    block('/image/ltbox.png', 10, 10, 0xC0A020)
    block('/image/d.png', 50, 10, 0x202020)
    block('/image/roleimg.png', 40, 60, 0x3070E0)
    one_box_sprite('W', 12, 12, 0xFF3030, 1)
    png('/sprite/s.png', 48, 12, [(12 * i, 0, 12, 12, rgb(c), False) for i, c in
                                  enumerate([0x606060, 0xA0A0A0, 0x40E040, 0xE0E040])])
    act('s', [(12 * i, 0, 12, 12) for i in range(4)], [((0, 0, 0, 0), (0, 0, 0, 0), [(i, -6, -6, 0)]) for i in range(4)],
        [[0], [1], [2, 3, 2, 3], [3], [0], [1], [2, 3], [3]])

    # fight: portraits (quest page, target bar), combo counter, level-up, item icons (rect 15 = gold),
    # spawn and death effects, stage result (W1: seq 0 banner, 1 tallies with anchors 2/5/9, 2-3 prompt, 4 hint)
    png('/sprite/gp.png', 120, 30, [(30 * i, 0, 30, 30, rgb(c), False) for i, c in
                                    enumerate([0xC08040, 0x40A040, 0x806040, 0x8030A0])])
    act('gp', [(30 * i, 0, 30, 30) for i in range(4)], [((0, 0, 0, 0), (0, 0, 0, 0), [(i, 0, 0, 0)]) for i in range(4)],
        [[i] for i in range(4)])
    one_box_sprite('zi', 28, 20, 0xFF8020, 1)
    one_box_sprite('lv', 40, 10, 0xFFFF40, 1)
    one_box_sprite('X5', 20, 20, 0xFFFFFF, 1)
    block('/sprite/W2.png', 20, 30, 0xC0C0FF)   # a wave monster's arrival: it may move and be hit from frame 3 on
    act('W2', [(0, 0, 20, 30)], [((0, 0, 0, 0), (0, 0, 0, 0), [(0, -10, -30, 0)])], [[0] * 6])
    # skill effects (EffectSprite.spawn): box B hurts the monsters; sequence lengths as the effect kinds play them
    effect('sk1', 60, 24, 0xFF8030, [6])             # skill 1 slash (kind 10)
    effect('X1', 24, 24, 0xFFF080, [4, 4])           # burst (kind 0)
    effect('sk3', 40, 40, 0x40E0E0, [3, 3, 3, 3, 4, 4])  # skill 2 whirl (kinds 8, 5)
    effect('X', 20, 20, 0x4080FF, [4, 4])            # orbs of the whirl (kind 4)
    effect('sk4', 30, 60, 0xC060FF, [22, 4])         # skill 4 thunder (kinds 11, 29)
    icons = [0xFF4040, 0x4040FF, 0xC0C0C0, 0x80FF80, 0xFFA040, 0xA0A0FF, 0x40C0C0, 0xE0E0E0]
    png('/sprite/arm.png', 16 * 16, 16, [(16 * i, 0, 16, 16, rgb(icons[i % 8] if i < 15 else 0xFFD700), False)
                                        for i in range(16)])
    act('arm', [(16 * i, 0, 16, 16) for i in range(16)],
        [((0, 0, 0, 0), (0, 0, 0, 0), [(i, -8, -16, 0)]) for i in range(16)], [[i] for i in range(16)])
    png('/sprite/W1.png', 160, 50, [(0, 0, 160, 30, rgb(0xC04020), False), (0, 30, 60, 14, rgb(0x2060C0), False),
                                   (100, 30, 60, 20, rgb(0x40A040), False)])
    anchor = (159, 49, 1, 1)
    act('W1', [(0, 0, 160, 30), (0, 30, 60, 14), (100, 30, 60, 20), anchor], [
        ((0, 0, 0, 0), (0, 0, 0, 0), [(0, -80, -15, 0)]),
        ((0, 0, 0, 0), (0, 0, 0, 0), [(1, 0, 0, 0), (3, 0, 0, 0), (1, 0, 0, 0), (1, 0, 30, 0), (3, 0, 0, 0),
                                      (1, 0, 30, 0), (1, 0, 60, 0), (3, 0, 0, 0), (3, 0, 0, 0), (1, 0, 60, 0)]),
        ((0, 0, 0, 0), (0, 0, 0, 0), [(2, -30, -10, 0)]),
        ((0, 0, 0, 0), (0, 0, 0, 0), [(2, -30, -12, 0)])],
        [[0] * 12, [1, 1], [2, 3], [2, 3], [3]])

    # levels: 16 px tiles (floor, wall, path); the town, a room and the boss room of the stages
    png('/map/t.png', 48, 16, [(0, 0, 16, 16, rgb(0x4A7A3A), False), (16, 0, 16, 16, rgb(0x505058), False),
                               (32, 0, 16, 16, rgb(0x9A7A4A), False)])
    level_map('town', 24, 20, [(8, c) for c in range(4, 16)], [], [
        (80, 96, '商人+0+npc+shop'), (240, 96, '药师+0+npc+pill'), (160, 200, '长老+0+npc+elder'),
        (64, 300, '向导+0+npc+guide')])
    doors = [(12, 0, '3'), (12, 19, '4'), (3, 17, '9')]
    level_map('room', 24, 20, [(16, c) for c in range(3, 9)], doors, [
        (100, 220, '3+2'), (220, 260, '5+2'), (56, 160, '6+0+6*-100+0'), (104, 160, '7+1+7+11')])
    level_map('boss', 24, 20, [], [(3, 17, '9')], [(160, 200, '8+2')])
    room_grid(['lit10%d' % r for r in range(4)], 4, {4: '0|role', 5: '1', 6: '2', 7: '3|boss'})
    room_grid(['lit1%d%d' % (s, r) for s in (1, 2) for r in range(4)], 4, {4: '0|role', 5: '1|boss'})

    # items (goods.dat): potions 0-2 (key *) and 3-5 (key #), equipment, the chest key, the revive pill (row 45)
    goods_notes = ['名称', '种类', '需要等级', '级', '恢复生命%', '恢复法力%', '恢复生命', '恢复法力', '生命', '法力',
                   '攻击', '防御', '暴击', '闪避', '攻击', '防御', '速度', '范围', '移动', '价格', '叠加', '套装编号', '套装']

    def item(kind, level=0, hp=0, mp=0, atk=0, dfn=0, price=0, stack=1, icon=0, hp_pct=0, cure=0):
        return [0, kind, level, hp_pct, 0, hp, mp, 0, 0, 0, 0, 0, 0, atk, dfn, 0, 0, 0, price, stack, 0, 0, icon, 0, cure]
    goods = [item(0, hp=50, price=10, stack=99, icon=0), item(0, level=3, hp=120, price=30, stack=99, icon=0),
             item(0, level=5, hp=100, hp_pct=30, price=80, stack=99, icon=0),
             item(0, mp=30, price=10, stack=99, icon=1), item(0, level=3, mp=80, price=30, stack=99, icon=1),
             item(0, level=5, mp=150, price=80, stack=99, icon=1),
             item(13, atk=5, price=100, icon=2), item(13, level=3, atk=12, price=300, icon=2),
             item(5, dfn=3, price=80, icon=4), item(5, level=3, dfn=8, price=240, icon=4),
             item(1, price=200, icon=5), item(1, icon=6), item(3, price=20, stack=99, icon=3, cure=0)]
    goods += [item(1, price=5, stack=99, icon=7)] * (45 - len(goods)) + [item(1, price=50, stack=99, icon=3)]
    names = [['小还丹', '恢复50点生命'], ['中还丹', '恢复120点生命'], ['大还丹', '恢复100点与三成生命'],
             ['小蓝丹', '恢复30点法力'], ['中蓝丹', '恢复80点法力'], ['大蓝丹', '恢复150点法力'],
             ['木剑', '-'], ['铁剑', '-'], ['布衣', '-'], ['皮甲', '-'], ['山妖之牙', '山妖王的獠牙'],
             ['铜钥匙', '可打开铁箱'], ['解毒丹', '解除中毒']]
    names += [['碎石', '-']] * (45 - len(names)) + [['还魂丹', '阵亡时原地复活']]
    table('goods.dat', [2] * 27, goods, names, goods_notes)
    # skills (EquipStats, keys 1/3/7/9): col 2 skill points per upgrade, 3 cooldown frames (longer than the skill's
    # own move), 4 attack %, 5 MP cost, 6 defence and 7 attack gained per upgrade, 10 highest level
    table('skill.dat', [2] * 11, [
        [0, 0, 1, 60, 120, 10, 1, 2, 0, 0, 10],
        [1, 0, 2, 150, 150, 15, 1, 3, 0, 0, 8],
        [2, 0, 2, 50, 180, 20, 2, 3, 0, 0, 8],
        [3, 0, 3, 100, 250, 30, 2, 5, 0, 0, 5],
    ], [['剑气'], ['旋风斩'], ['冲天斩'], ['天雷破']])
    table('exception.dat', [1] * 12, [[0, 2, 50, 3, 0, 0, 0, 0, 1, 10, 0, 0]], [['中毒']])
    # the 任务 tab (state 16): one page a row, title and text ('|' breaks a line); row r shows /sprite/gp seq r
    table('gamenpc.dat', [], [[], [], [], []], [
        ['长老', '修仙山的长老。|在城中找他接受任务，|完成后回来领取奖励：|金钱、经验、技能点和道具。'],
        ['小妖', '七星山脚的小妖。|成群出没，一击即退。|击败它们可得金钱与经验。'],
        ['狼妖', '七星山腰的狼妖。|皮糙肉厚，出手凶狠。|记得备好还丹。'],
        ['山妖王', '盘踞七星山顶的妖王。|击败它便能通过七星山，|取回山妖之牙。']])
    # quests (buy.dat, QuestTask.questTable): type (col 1), repeatable if col 6 is 2, gold, EXP, skill points
    table('buy.dat', [2] * 11, [[0, 0, 0, 0, 0, 0, 1, 0, 100, 50, 1], [1, 0, 0, 0, 0, 0, 1, 0, 200, 80, 2],
                                [2, 0, 0, 0, 0, 0, 2, 0, 30, 10, 0], [3, 1, 0, 0, 0, 0, 1, 0, 50, 20, 0],
                                [4, 1, 0, 0, 0, 0, 1, 0, 50, 20, 0]],
          [['除妖', '击败七星山脚的妖怪', '11,1'], ['寻宝', '带回山妖之牙', '7,1+0,3'], ['采药', '为长老采药', '0,2'],
           ['试炼', '通过试炼', '-'], ['护送', '护送商人', '-']])


if __name__ == '__main__':
    main()
