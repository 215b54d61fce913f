#!/usr/bin/env python3
"""Stand-in, on this machine, for the servers the app asks (see README):
- the sheet script web app: GET /exec?id=<spreadsheet>&sheet=<sheet> answers {"<sheet>": [rows]}, each row an
  object keyed by the header row of sheets/<spreadsheet>/<sheet>.csv; an unknown id or sheet gets 404;
- the More Apps list: GET /applist.json serves applist.json;
- plain placeholder images: GET /img/<name>.png or .gif, one solid colour taken from the name.
Usage: python3 stubs/server.py [port]   (default 8765, the port of the app's string resources)"""
import csv, json, os, struct, sys, zlib
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))


def colour(name):
    h = zlib.crc32(name.encode())
    return bytes([h & 0xff, (h >> 8) & 0xff, (h >> 16) & 0xff])


def png(rgb, size=96):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = (b'\x00' + rgb * size) * size
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def gif(rgb):
    # one pixel of palette colour 0, which a view scales up
    return (b'GIF89a\x01\x00\x01\x00\x80\x00\x00' + rgb + b'\x00\x00\x00'
            + b',\x00\x00\x00\x00\x01\x00\x01\x00\x00\x02\x02D\x01\x00;')


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, kind):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/exec':
            query = parse_qs(url.query)
            sheet_id, sheet = query.get('id', [''])[0], query.get('sheet', [''])[0]
            path = os.path.join(HERE, 'sheets', os.path.basename(sheet_id), os.path.basename(sheet) + '.csv')
            if not (sheet_id and sheet and os.path.isfile(path)):
                return self.answer(404, b'{"error": "no such sheet"}', 'application/json')
            with open(path, newline='') as f:
                rows = list(csv.DictReader(f))
            return self.answer(200, json.dumps({sheet: rows}).encode(), 'application/json')
        if url.path == '/applist.json':
            with open(os.path.join(HERE, 'applist.json'), 'rb') as f:
                return self.answer(200, f.read(), 'application/json')
        name, ext = os.path.splitext(os.path.basename(url.path))
        if url.path.startswith('/img/') and ext == '.png':
            return self.answer(200, png(colour(name)), 'image/png')
        if url.path.startswith('/img/') and ext == '.gif':
            return self.answer(200, gif(colour(name)), 'image/gif')
        self.answer(404, b'not found', 'text/plain')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
