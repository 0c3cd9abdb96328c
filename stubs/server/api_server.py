#!/usr/bin/env python3
"""Stand-in for the Calovix API server, for tests and local runs on loopback.

Usage: python3 stubs/server/api_server.py --port 18087
Binds 127.0.0.1 only, keeps all state in memory, prints one line per request.
Foods come from foods.json next to this file; meal analysis matches the hint text
against food names (no image analysis).
"""
import argparse
import base64
import binascii
import datetime
import json
import os
import re
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

FOODS = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "foods.json"), encoding="utf-8"))
LIMITS = {"FREE": 7, "PREMIUM": 30, "PREMIUM_YEARLY": 30, "PREMIUM_PLUS": 70, "YEARLY": 70}
RECORD_PATHS = ("/v1/installations/register", "/v1/events", "/v1/errors", "/v1/payments/record")
NUTRIENTS = ("calories", "protein", "carbs", "fat", "fiber", "sugar", "saturated_fat", "trans_fat",
             "unsaturated_fat", "water_ml", "sodium_mg")
# Words that join foods in a hint ("rice with chicken", "arroz con pollo", "أرز و دجاج").
CONNECTORS = {"and", "with", "plus", "und", "mit", "et", "avec", "y", "con", "e", "com", "i", "s", "sa", "و", "مع"}
# Words that carry no food meaning when matching.
STOP = {"a", "an", "the", "some", "of", "de", "du", "des", "la", "le", "les", "el", "los", "las", "der", "die",
        "das", "ein", "eine", "un", "une", "una", "uno", "do", "da", "dos", "al", "g", "gr", "kg", "ml", "gram",
        "grams", "piece", "pieces", "portion", "bowl", "plate", "slice", "slices", "cup", "glass"}

lock = threading.Lock()
recorded = {p: [] for p in RECORD_PATHS}
analyses = {}  # (device_key, iso_year, iso_week) -> successful analyses


def week_key(device_key):
    year, week, _ = datetime.date.today().isocalendar()
    return (device_key, year, week)


def used(device_key):
    with lock:
        return analyses.get(week_key(device_key), 0)


def lang_of(value):
    return (value or "en").strip().lower()[:2]


def name_in(food, lang):
    return food["names"].get(lang) or food["names"]["en"]


def flat(food, lang):
    out = {"id": food["id"], "name": name_in(food, lang), "brand": food["brand"],
           "serving_label": food["serving_label"], "serving_grams": food["serving_grams"]}
    out.update({k: food[k] for k in NUTRIENTS})
    out["barcode"] = food.get("barcode")
    out["verified"] = food["verified"]
    return out


def words(text):
    """Lower-case word tokens; a leading Arabic article "ال" is dropped."""
    out = []
    for w in re.findall(r"\w+", text.lower()):
        out.append(w[2:] if w.startswith("ال") and len(w) > 3 else w)
    return out


def significant(ws):
    return [w for w in ws if w not in STOP and len(w) > 1 and not w.isdigit()]


def same_word(a, b):
    # Equal, or one a prefix of the other for words of 4+ letters (carrot/carrots).
    return a == b or (len(a) >= 4 and len(b) >= 4 and (a.startswith(b) or b.startswith(a)))


def phrases(hint):
    out = []
    for chunk in re.split(r"[,;+&\n،]", hint or ""):
        current = []
        for w in words(chunk) + ["and"]:
            if w in CONNECTORS:
                sig = significant(current)
                if sig:
                    out.append(sig)
                current = []
            else:
                current.append(w)
    return out


def best_food(phrase, taken):
    """Best (share, food) for one phrase; share = mean of the phrase words found and the name words matched."""
    best = None
    for food in FOODS:
        for name in food["names"].values():
            name_words = significant(words(name))
            if not name_words:
                continue
            found = sum(1 for p in phrase if any(same_word(p, n) for n in name_words))
            first = any(same_word(p, name_words[0]) for p in phrase)
            if found < len(phrase) and not first:
                continue
            exact = sum(1 for p in phrase if p in name_words)
            name_share = sum(1 for n in name_words if any(same_word(p, n) for p in phrase)) / len(name_words)
            score = (found / len(phrase), first, exact, name_share)
            if best is None or score > best[0]:
                best = (score, food)
    if best is None or best[1]["id"] in taken:
        return None
    return (best[0][0] + best[0][3]) / 2, best[1]


def analyze(body):
    if not isinstance(body, dict):
        return 400, {"error": "bad_json"}
    image = "".join(str(body.get("image_base64") or "").split())
    if image.startswith("data:") and "," in image:
        image = image.split(",", 1)[1]
    try:
        image = image.replace("-", "+").replace("_", "/")  # accept the URL-safe alphabet too
        data = base64.b64decode(image + "=" * (-len(image) % 4), validate=True)
    except (binascii.Error, ValueError):
        data = b""
    if not data:
        return 400, {"error": "no_image"}
    tier = str(body.get("tier") or "").upper()
    if tier not in LIMITS:
        return 400, {"error": "bad_tier"}
    device_key = str(body.get("device_key") or "").strip()
    if not device_key:
        return 400, {"error": "missing_device_key"}
    lang = lang_of(body.get("language"))
    items, taken = [], set()
    for phrase in phrases(str(body.get("hint") or "")):
        match = best_food(phrase, taken)
        if not match:
            continue
        share, food = match
        taken.add(food["id"])
        r = {k: round(float(food[k]), 1) for k in NUTRIENTS}
        items.append({"name": name_in(food, lang), "grams": food["serving_grams"], "calories": r["calories"],
                      "protein": r["protein"], "carbs": r["carbs"], "fat": r["fat"], "fiber": r["fiber"],
                      "sugars": r["sugar"], "starches": round(max(0.0, r["carbs"] - r["sugar"] - r["fiber"]), 1),
                      "saturated_fat": r["saturated_fat"], "trans_fat": r["trans_fat"],
                      "unsaturated_fat": r["unsaturated_fat"], "food_water_ml": r["water_ml"],
                      "confidence": round(0.6 + 0.35 * share, 2)})
    with lock:  # check and count under one lock so parallel requests cannot pass the limit
        key, limit = week_key(device_key), LIMITS[tier]
        n = analyses.get(key, 0)
        if n >= limit:
            return 429, {"error": "quota_exceeded", "used": n, "limit": limit}
        if not items:
            return 422, {"error": "no_food_recognized"}
        analyses[key] = n + 1
    overall = round(sum(i["confidence"] for i in items) / len(items), 2)
    return 200, {"items": items, "overall_confidence": overall}


class Handler(BaseHTTPRequestHandler):
    server_version = "CalovixStub/1.0"

    def log_message(self, fmt, *args):  # replaced by the one line printed in send()
        pass

    def send(self, status, payload, note=""):
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print(f"{self.command} {self.path} {status}{' ' + note if note else ''}", flush=True)

    def read_json(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            return True, json.loads(raw.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            return False, None

    def do_POST(self):
        path = urllib.parse.urlsplit(self.path).path
        ok, body = self.read_json()
        if path not in RECORD_PATHS and path != "/v1/meals/analyze":
            return self.send(404, {"error": "not_found"})
        if not ok:
            return self.send(400, {"error": "bad_json"})
        if path == "/v1/meals/analyze":
            return self.send(*analyze(body))
        with lock:
            recorded[path].append(body)
        note = ""
        if isinstance(body, dict):
            field = {"/v1/events": "event_name", "/v1/installations/register": "installation_id",
                     "/v1/errors": "source", "/v1/payments/record": "product_id"}[path]
            note = f"{field}={body.get(field)}"
        self.send(200, {"ok": True}, note)

    def do_GET(self):
        try:  # http.server decodes the request line as Latin-1; undo that for raw UTF-8 bytes
            url = urllib.parse.urlsplit(self.path.encode("latin-1").decode("utf-8"))
        except UnicodeError:
            url = urllib.parse.urlsplit(self.path)
        path, q = url.path, {k: v[0] for k, v in urllib.parse.parse_qs(url.query).items()}
        lang = lang_of(q.get("lang"))
        if path == "/v1/recorded":
            with lock:
                return self.send(200, {"items": list(recorded.get(q.get("path", ""), []))})
        if path == "/v1/quota":
            tier, key = q.get("tier", "").upper(), q.get("device_key", "").strip()
            if tier not in LIMITS:
                return self.send(400, {"error": "bad_tier"})
            if not key:
                return self.send(400, {"error": "missing_device_key"})
            return self.send(200, {"used": used(key), "limit": LIMITS[tier], "period": "this_week"})
        if path == "/v1/foods/search":
            terms = q.get("q", "").lower().split()
            hits = [f for f in FOODS if terms and (all(t in name_in(f, lang).lower() for t in terms)
                                                   or all(t in f["names"]["en"].lower() for t in terms))]
            return self.send(200, {"items": [flat(f, lang) for f in hits[:20]]})
        if path.startswith("/v1/foods/barcode/"):
            code = urllib.parse.unquote(path[len("/v1/foods/barcode/"):])
            food = next((f for f in FOODS if code and f.get("barcode") == code), None)
            return self.send(200, {"item": flat(food, lang)}) if food else self.send(404, {"error": "not_found"})
        if path == "/v1/foods/by-ids":
            by_id = {f["id"]: f for f in FOODS}
            ids = [i.strip() for i in q.get("ids", "").split(",")]
            return self.send(200, {"items": [flat(by_id[i], lang) for i in ids if i in by_id]})
        self.send(404, {"error": "not_found"})

    def other(self):
        self.read_json()
        self.send(404, {"error": "not_found"})

    do_PUT = do_DELETE = do_PATCH = other


def main():
    parser = argparse.ArgumentParser(description="Calovix API stand-in on 127.0.0.1")
    parser.add_argument("--port", type=int, default=18087)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"api_server listening on http://127.0.0.1:{port} ({len(FOODS)} foods)", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
