# Stand-in for the content server, gift function and Places service: answers from the files in data/ on 127.0.0.1.
"""Usage: python3 stubs/server/server.py [port]     (port defaults to 8765)

GET  /content/<path>                              the file data/content/<path>
POST /functions/giftController                    {"flavor": ...} with "Authorization: Bearer <token>":
                                                  the flavor's gifts of data/gifts.json, start dates from now
GET  /places/nearbysearch/json?location=<lat>,<lng>&radius=<m>   places of data/places.json within radius
GET  /places/details/json?placeid=<id>            one place of data/places.json
GET  /places/photo?photoreference=<ref>           that place's photo from data/photos/
Every answer carries Cache-Control: no-store. One line per request goes to stderr.
"""
import json
import math
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.realpath(__file__)), "data")
CONTENT = os.path.join(DATA, "content")
CONTENT_TYPES = {".json": "application/json; charset=utf-8", ".html": "text/html; charset=utf-8",
                 ".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg"}


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def distance_m(lat1, lng1, lat2, lng2):
    """Great-circle (haversine) distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + \
        math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def place_summary(place):
    """A place as a nearby search lists it."""
    result = {"place_id": place["place_id"], "name": place["name"], "types": place["types"],
              "rating": place["rating"], "icon": place["icon"], "vicinity": place["formatted_address"],
              "geometry": {"location": {"lat": place["lat"], "lng": place["lng"]}}}
    if "opening_hours" in place:
        result["opening_hours"] = {"open_now": place["opening_hours"]["open_now"]}
    return result


def nearby_search(query):
    try:
        lat, lng = (float(x) for x in query["location"].split(","))
        radius = float(query["radius"])
    except (KeyError, ValueError):
        return {"status": "INVALID_REQUEST", "results": [],
                "error_message": "location=<lat>,<lng> and radius=<metres> are required"}
    found = []
    for place in load("places.json")["places"]:
        distance = distance_m(lat, lng, place["lat"], place["lng"])
        if distance <= radius:
            found.append((distance, place_summary(place)))
    found.sort(key=lambda item: item[0])
    return {"status": "OK" if found else "ZERO_RESULTS", "results": [summary for _, summary in found]}


def place_details(place_id):
    place = next((p for p in load("places.json")["places"] if p["place_id"] == place_id), None)
    if place is None:
        return {"status": "NOT_FOUND"}
    result = place_summary(place)
    for key in ("formatted_address", "formatted_phone_number", "website", "price_level", "opening_hours"):
        if key in place:
            result[key] = place[key]
    if "photo_reference" in place:
        result["photos"] = [{"photo_reference": place["photo_reference"]}]
    return {"status": "OK", "result": result}


def gifts_of(flavor):
    """The flavor's gifts, each start date set from its offset to the present time."""
    now = time.time()
    gifts = []
    for gift in load("gifts.json").get(flavor, []):
        answer = {key: value for key, value in gift.items() if key != "start_offset_minutes"}
        answer["start_date"] = {"_seconds": int(now + gift["start_offset_minutes"] * 60), "_nanoseconds": 0}
        gifts.append(answer)
    return {"gifts": gifts}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, content_type="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Cache-Control", "no-store")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_file(self, root, relative):
        path = os.path.realpath(os.path.join(root, relative))
        content_type = CONTENT_TYPES.get(os.path.splitext(path)[1].lower())
        if not path.startswith(root + os.sep) or not os.path.isfile(path) or content_type is None:
            return self.send(404, {"error": "no such file"})
        with open(path, "rb") as f:
            self.send(200, f.read(), content_type)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        if url.path.startswith("/content/"):
            self.send_file(CONTENT, unquote(url.path[len("/content/"):]))
        elif url.path == "/places/nearbysearch/json":
            self.send(200, nearby_search(query))
        elif url.path == "/places/details/json":
            self.send(200, place_details(query.get("placeid", "")))
        elif url.path == "/places/photo":
            ref = query.get("photoreference", "")
            place = next((p for p in load("places.json")["places"] if ref and p.get("photo_reference") == ref), None)
            if place is None:
                self.send(404, {"error": "unknown photo reference"})
            else:
                self.send_file(os.path.join(DATA, "photos"), place["photo_file"])
        else:
            self.send(404, {"error": "not found"})

    do_HEAD = do_GET

    def do_POST(self):
        if urlsplit(self.path).path != "/functions/giftController":
            return self.send(404, {"error": "not found"})
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer ") or not auth[len("Bearer "):].strip():
            return self.send(401, {"error": "unauthenticated"})
        try:
            body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            flavor = json.loads(body)["flavor"]
        except (ValueError, KeyError, TypeError):
            return self.send(400, {"error": "the body must be {\"flavor\": \"...\"}"})
        self.send(200, gifts_of(flavor))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("serving %s on http://127.0.0.1:%d/" % (DATA, port), file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
