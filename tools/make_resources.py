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


def one_box_sprite(name, w, h, color, nseq, box_a=(0, 0, 0, 0), box_b=(0, 0, 0, 0)):
    """A sprite of one coloured box centred on its foot point, with nseq one-frame sequences."""
    block('/sprite/' + name + '.png', w, h, color)
    act(name, [(0, 0, w, h)], [(box_a, box_b, [(0, -w // 2, -h, 0)])], [[0]] * nseq)


def with_(base, extra):
    d = dict(base)
    d.update(extra)
    return d


def game_menu():
    """The UI skin: rects 60-66 frame every panel; the 12 sequences (one frame of 84 parts each) place the
    status, bag, skills, quests, system, shop, skill-detail, loot and prompt screens around the centre."""
    spots = {  # rect: (x, y, w, h, colour or None = transparent)
        0: (0, 0, 220, 270, 0x203050), 1: (250, 0, 1, 1, None), 2: (222, 0, 21, 21, 0x8090B0),
        3: (222, 30, 30, 10, None), 4: (0, 272, 100, 90, None), 5: (222, 50, 40, 40, 0x8090B0),
        6: (0, 364, 200, 70, 0x203050), 10: (222, 100, 8, 8, None), 27: (232, 100, 10, 10, None),
        42: (222, 112, 10, 10, 0xE0C060), 43: (234, 112, 10, 10, 0xE0C060), 45: (222, 124, 8, 8, 0xFFE040),
        60: (222, 140, 8, 3, 0xC0C0E0), 61: (222, 146, 3, 8, 0xC0C0E0), 62: (226, 146, 16, 16, 0x203050),
        65: (222, 164, 6, 6, 0xE0E0FF), 66: (230, 164, 6, 6, 0xE0E0FF)}
    boxes = [(x, y, w, h, rgb(c), False) for x, y, w, h, c in spots.values() if c is not None]
    boxes += [(x, y, w, h, rgb(0xC0C0E0), True) for x, y, w, h, c in (spots[0], spots[6])]
    png('/sprite/gameMenu.png', 256, 436, boxes)
    rects = [spots.get(i, spots[1])[:4] for i in range(67)]

    def grid(first, top):   # 21 item slots, rows of 7
        return dict((first + i, (2, -80 + i % 7 * 23, top + i // 7 * 23)) for i in range(21))
    label = lambda x, y: (3, x, y)
    pages = {
        0: {41: (5, -90, -115), 63: label(-30, -110), 64: label(-30, -95), 65: label(-30, -80),
            58: label(-90, -50), 59: label(-90, -35), 60: label(-90, -20), 61: label(-90, -5), 62: label(-90, 10)},
        1: with_(grid(63, -80), {56: label(-90, -120), 54: label(-90, -105)}),
        2: dict([(46, label(-90, -115))] + [(63 + i, label(40, -80 + 25 * i)) for i in range(4)]
                + [(59 + i, label(-90, -80 + 25 * i)) for i in range(4)]),
        3: {49: (5, -90, -115), 45: label(-30, -110), 58: (4, -85, -60)},
        4: {45: label(-30, -110)},
        5: with_(grid(47, -80), {39: label(-90, -120), 69: label(-90, -5), 36: label(-90, 10)}),
        10: with_(grid(47, -80), {69: label(-90, -5), 38: label(-90, 10)}),
        11: {20: label(-95, -30)},
    }
    for k in range(6, 10):   # skill details: the skills page plus the figures of the chosen skill
        pages[k] = with_(pages[2], {67: label(-90, 20), 68: label(-90, 50), 69: label(-90, 65),
                                  73: label(20, 20), 79: label(20, 35), 80: label(20, 50), 81: label(20, 65)})
    frames = []
    for k in range(12):
        parts = [(1, 0, 0, 0)] * 84
        parts[0] = (6, -100, -35, 0) if k == 11 else (0, -110, -135, 0)
        for i, (r, x, y) in pages.get(k, {}).items():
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
    midi('/music/b1.mid', [60, 64, 67, 72, 67, 64])

    # data tables: actors, items, skills, status effects, quest-log pages, quests
    table('sprite.dat', [2] * 22, [
        [0, 0, 1, 200, 50, 20, 5, 0, 0, 0, 5, 5, 0, 0, 0, 0, 4],
        [1, 0, 1, 200, 50, 20, 5, 0, 0, 0, 5, 5, 0, 0, 0, 0, 4],
        [2, 0, 1, 200, 50, 20, 5, 0, 0, 0, 5, 5, 0, 0, 0, 0, 4],
    ], [['主角', 'role', '-']] * 3)
    goods_notes = ['名称', '种类', '需要等级', '级', '品质', '部位', '恢复生命', '恢复法力', '生命', '法力',
                   '攻击速度', '防御范围', '暴击', '闪避', '攻击', '防御', '速度', '范围', '移动', '价格', '叠加',
                   '套装编号', '套装']
    table('goods.dat', [2] * 27, [
        [0, 0, 1, 0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 99, 0, 0, 0],
    ], [['小还丹', '恢复50点生命']], goods_notes)
    table('skill.dat', [2] * 11, [
        [0, 0, 1, 20, 100, 10, 1, 2, 0, 0, 10],
        [1, 0, 1, 30, 120, 15, 1, 3, 0, 0, 10],
        [2, 0, 1, 40, 140, 20, 2, 3, 0, 0, 10],
        [3, 0, 2, 60, 160, 30, 2, 4, 0, 0, 10],
    ], [['剑气'], ['旋风斩'], ['冲天斩'], ['天雷破']])
    table('exception.dat', [1] * 12, [[0, 2, 50, 3, 0, 0, 0, 0, 1, 10, 0, 0]], [['中毒']])
    table('gamenpc.dat', [], [[]], [['长老', '村中长老|发布任务']])
    table('buy.dat', [2] * 11, [[0, 0, 0, 0, 0, 0, 1, 0, 50, 20, 1]], [['除妖', '击退小妖', '-']])


if __name__ == '__main__':
    main()
