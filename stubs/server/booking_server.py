#!/usr/bin/env python3
"""Stands in for the booking backend (Config.app_url) and for the two Google Maps web services the
app calls by URL (directions/json and distancematrix/json).

Usage: python3 booking_server.py PORT [SEED]   (SEED defaults to seed.json beside this file)

Listens on 127.0.0.1 only. State starts from the seed and lives in memory. Backend replies are
JSON arrays [status, message, data] as the app's listeners parse them; the HTTP status is always
200 so that Volley hands the body to the listener. Form fields may come plain or as JSON text in
the form field "data"; both are read. Images named in the seed are served as small PNGs under
/images/, and profile photos uploaded as base64 are stored and served there too.
"""
import base64
import binascii
import json
import math
import os
import secrets
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SPEED = 30 / 3.6  # assumed average road speed, metres per second
lock = threading.Lock()
state = {}
images = {}  # path such as "images/taxi.png" -> bytes
mailboxes = {}  # email -> the mails sent to it, newest last (stands in for the mail server)
base_url = ""


def png(name):
    """A 16x16 PNG in a colour derived from the name."""
    rgb = zlib.crc32(name.encode()).to_bytes(4, "big")[1:]

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\0" + rgb * 16) * 16)) + chunk(b"IEND", b""))


def load(path):
    with open(path) as f:
        state.update(json.load(f))
    state["bookings"] = []
    state["ids"] = {"user": max(int(u["userId"]) for u in state["users"]), "lead": 1000, "image": 0}
    for u in state["users"]:
        u.update(token="", deviceId="")
    for s in state["services"]:
        images[s["serviceImage"]] = png(s["serviceImage"])
        for sub in s["subServices"]:
            images[sub["subServiceImage"]] = png(sub["subServiceImage"])
    for d in state["drivers"]:
        images[d["userImageName"]] = png(d["userImageName"])


def next_id(kind):
    state["ids"][kind] += 1
    return state["ids"][kind]


def url(path):
    return base_url + path if path else ""


def money(x):
    return "%.2f" % x


def text(p, key):
    v = p.get(key)
    return "" if v is None else str(v).strip()


def find_user(key, value):
    return next((u for u in state["users"] if value and u[key].lower() == value.lower()), None)


def find_sub(sub_id):
    return next((sub for s in state["services"] for sub in s["subServices"] if sub["subServiceId"] == sub_id), None)


def find_booking(u, lead_id):
    return next((b for b in state["bookings"] if b["leadId"] == lead_id and b["userId"] == u["userId"]), None)


def details(u):
    d = {k: u[k] for k in ("userId", "fname", "lname", "email", "mobile", "status")}
    d["userImagePath"] = url(u["userImagePath"])
    return d


# ---- booking backend: each takes the request fields and the user the token names (or None) ----

def login(p, _):
    u = find_user("email", text(p, "username"))
    if u is None or u["password"] != text(p, "password"):
        return [401, "Invalid email or password"]
    # A new login makes the token and device of any earlier login stale.
    u.update(token=secrets.token_hex(16), deviceId=text(p, "deviceId"))
    user = {"userDetails": json.dumps(details(u))}
    return [200, "Login successful", {"token": u["token"], "user": json.dumps(user)}]


def signup(p, _):
    fields = {k: text(p, k) for k in ("fname", "lname", "mobile", "email", "password")}
    if not all(fields.values()):
        return [400, "All fields are required"]
    if find_user("email", fields["email"]):
        return [409, "This email is already registered"]
    fields.update(userId=str(next_id("user")), status="1", userImagePath="", token="", deviceId="")
    state["users"].append(fields)
    return [200, "Registration successful, please login"]


def check_login(p, _):
    # The caller sends userId and deviceId; a token, when one is sent, must be the current one.
    u = find_user("userId", text(p, "userId"))
    token = p["_auth"]
    if u and u["token"] and u["deviceId"] == text(p, "deviceId") and token in ("", u["token"]):
        return [200, "yes"]
    return [401, "no", "You have been logged out, please login again"]


def get_service(p, _):
    services = [{"serviceId": s["serviceId"], "serviceName": s["serviceName"], "serviceImage": url(s["serviceImage"])}
                for s in state["services"]]
    return [200, "Services", services] if services else [200, "No services available"]


def get_sub_service(p, _):
    s = next((s for s in state["services"] if s["serviceId"] == text(p, "serviceId")), None)
    if s is None or not s["subServices"]:
        return [404, "No sub services found"]
    return [200, "Sub services", [
        {"serviceId": s["serviceId"], "subServiceId": sub["subServiceId"], "subServiceName": sub["subServiceName"],
         "subServiceImage": url(sub["subServiceImage"]), "subServiceDesc": sub["subServiceDesc"]}
        for sub in s["subServices"]]]


def get_rates(p, _):
    sub = find_sub(text(p, "subServiceId"))
    if sub is None:
        return [404, "No rates for this service"]
    try:
        km = float(text(p, "distance").split()[0])
    except (IndexError, ValueError):
        return [400, "Invalid distance"]
    rate = sub["rate"]
    return [200, "Rates", {"farePrice": money(max(rate["minFare"], rate["baseFare"] + rate["perKm"] * km))}]


def check_user_trip(p, u):
    if any(b["userId"] == u["userId"] and b["status"] == "booked" for b in state["bookings"]):
        return [409, "You already have a trip in progress"]
    return [200, "No trip in progress"]


def verify_coupon(p, u):
    code = text(p, "couponName").lower()
    c = next((c for c in state["coupons"] if c["couponName"].lower() == code), None)
    try:
        amount = float(text(p, "amount"))
    except ValueError:
        return [400, "Invalid amount"]
    if c is None:
        return [404, "Invalid coupon code"]
    off = amount * c["value"] / 100 if c["type"] == "percent" else c["value"]
    return [200, "Coupon applied", {"amount": money(max(0.0, amount - off)), "discount": money(min(off, amount))}]


def book_inquiry(p, u):
    if find_sub(text(p, "subServiceId")) is None:
        return [404, "Unknown service"]
    try:
        amount = float(text(p, "amount"))
    except ValueError:
        return [400, "Invalid amount"]
    # A new booking replaces one still waiting for a driver.
    for b in state["bookings"]:
        if b["userId"] == u["userId"] and b["status"] == "booked":
            b["status"] = "replaced"
    n = next_id("lead")
    b = {k: text(p, k) for k in ("serviceId", "subServiceId", "pickupPoint", "dropPoint", "pickupLat", "pickupLan",
                                 "dropLat", "dropLan", "distance", "paymentType", "couponId", "note")}
    b.update(leadId=str(n), orderId="ORD%d" % n, userId=u["userId"], amount=money(amount), status="booked",
             serviceDate=time.strftime("%d-%m-%Y"), serviceTime=time.strftime("%I:%M %p"), drivers=[])
    state["bookings"].append(b)
    return [200, "Booking created", [{"leadId": b["leadId"], "orderId": b["orderId"]}]]


def send_notification(p, u):
    tokens = p.get("deviceToken")
    return [200, "Notification sent", len(tokens) if isinstance(tokens, list) else 0]


def notification_trip(p, u):
    b = find_booking(u, text(p, "leadId"))
    if b is None:
        return [404, "No such booking"]
    drivers = (p.get("notificationData") or {}).get("dataArray") or []
    b["drivers"] = [str(d.get("driver_id")) for d in drivers]
    return [200, "Drivers notified", 1]


def cancel_booking(p, u):
    b = find_booking(u, text(p, "leadId"))
    if b is None:
        return [404, "No such booking"]
    if b["status"] in ("cancelled", "completed"):
        return [409, "This booking can no longer be cancelled"]
    b.update(status="cancelled", cancelReason=text(p, "cancelReason"))
    return [200, "Booking cancelled"]


def feedback(p, u):
    b = find_booking(u, text(p, "leadId"))
    if b is None:
        return [404, "No such trip"]
    if "rating" in b:
        return [406, "You have already rated this trip"]
    b.update(status="completed", rating={"partnerId": text(p, "partnerId"), "ratings": text(p, "ratings"),
                                         "review": text(p, "review")})
    return [200, "Thank you for your feedback"]


def trip_list(p, u):
    trips = [{k: v for k, v in b.items() if k not in ("drivers", "rating")}
             for b in reversed(state["bookings"]) if b["userId"] == u["userId"]]
    return [200, "Trips", trips] if trips else [200, "No trips found"]


def drivers_cars(p, _):
    d = next((d for d in state["drivers"] if d["driverId"] == text(p, "driverId")), None)
    if d is None:
        return [404, "Driver not found"]
    return [200, "Driver details", dict(d, userImageName=url(d["userImageName"]))]


def update_profile(p, u):
    fields = {k: text(p, k) for k in ("fname", "lname", "email", "mobile")}
    if not all(fields.values()):
        return [400, "All fields are required"]
    if find_user("email", fields["email"]) not in (None, u):
        return [409, "This email is already registered"]
    try:
        photo = base64.b64decode(text(p, "userImage"))
    except (binascii.Error, ValueError):
        photo = b""
    if photo[:2] == b"\xff\xd8" or photo[:4] == b"\x89PNG":
        # A new name per upload, so image caches do not keep showing the old photo.
        path = "images/user%s_%d.%s" % (u["userId"], next_id("image"), "png" if photo[:1] == b"\x89" else "jpg")
        images[path] = photo
        u["userImagePath"] = path
    u.update(fields)
    return [200, "Profile updated successfully", details(u)]


def remove_account(p, u):
    state["users"].remove(u)
    return [200, "Your account has been removed"]


def logout(p, u):
    u.update(token="", deviceId="")
    return [200, "Logged out successfully"]


def forgot_password(p, _):
    u = find_user("email", text(p, "email"))
    if u is None:
        return [404, "This email is not registered"]
    u["otp"] = "%06d" % secrets.randbelow(10 ** 6)
    # The code goes to the user's mailbox only; change_password checks it.
    mailboxes.setdefault(u["email"], []).append("Your one-time code is " + u["otp"])
    return [200, "An OTP has been sent to your email"]


def mailbox(p, _):
    return [200, "Mailbox", mailboxes.get(text(p, "email"), [])]


def forgot_password_login(p, _):
    u = find_user("email", text(p, "email"))
    if u is None:
        return [404, "This email is not registered"]
    return [200, "Password reset instructions have been sent to " + u["email"]]


def change_password(p, _):
    # The caller names the user under "mobile"; the value may be the mobile number or the email.
    who = text(p, "email") or text(p, "mobile")
    u = find_user("email", who) or find_user("mobile", who)
    if u is None:
        return [404, "User not found"]
    if not u.get("otp") or text(p, "otp") != u["otp"]:
        return [401, "Wrong one-time code"]
    if not text(p, "password"):
        return [400, "Enter a password"]
    u.update(password=text(p, "password"), otp="")
    return [200, "Password changed, please login"]


# path -> (handler, token required)
API = {
    "Auth/userSignup": (signup, False), "Auth/userLogin": (login, False), "Auth/checklogin": (check_login, False),
    "Services/getService": (get_service, False), "Services/getSubService": (get_sub_service, False),
    "Auth/getRates": (get_rates, False), "Booking/checkUsertrip": (check_user_trip, True),
    "Booking/bookInquiry": (book_inquiry, True), "Plans/verifyCoupon": (verify_coupon, True),
    "Booking/sendNotification": (send_notification, True), "Booking/notificationTrip1": (notification_trip, True),
    "Partners/logout": (logout, True), "Booking/cancelBookingService": (cancel_booking, True),
    "Auth/updateProfile": (update_profile, True), "Partners/removeAccount": (remove_account, True),
    "Booking/serviceInquiryFeedback": (feedback, True), "Auth/forgotPassword": (forgot_password, False),
    "Auth/forgotPassword1": (forgot_password_login, False), "Booking/bookInquiryList": (trip_list, True),
    "Booking/driversCars": (drivers_cars, False), "Auth/changePassword": (change_password, False),
    "Mail/mailbox": (mailbox, False),
}


# ---- Google web services ----

def encode(points):
    """Google's encoded polyline format: rounded 1e-5 degree deltas, zig-zag, 5-bit chunks."""
    out, prev = [], (0, 0)
    for point in points:
        cur = tuple(math.floor(v * 1e5 + 0.5) for v in point)
        for c, q in zip(cur, prev):
            d = (c - q) << 1
            d = ~d if c < q else d
            while d >= 0x20:
                out.append(chr((0x20 | (d & 0x1f)) + 63))
                d >>= 5
            out.append(chr(d + 63))
        prev = cur
    return "".join(out)


def metres(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (*a, *b))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def distance(m, imperial=False):
    if imperial:
        return {"text": "%.1f mi" % max(0.1, m / 1609.344), "value": round(m)}
    return {"text": "%d m" % m if m < 1000 else "%.1f km" % (m / 1000), "value": round(m)}


def duration(m):
    s = round(m / SPEED)
    mins = max(1, round(s / 60))
    h, mm = divmod(mins, 60)
    words = (["%d hour%s" % (h, "s" * (h > 1))] if h else []) + (["%d min%s" % (mm, "s" * (mm > 1))] if mm else [])
    return {"text": " ".join(words), "value": s}


def point(s):
    lat, lng = (float(v) for v in s.split(","))
    return lat, lng


def loc(pt):
    return {"lat": pt[0], "lng": pt[1]}


def directions(p):
    """A route of straight steps: along the meridian to the destination's latitude, then along it."""
    try:
        a, b = point(text(p, "origin")), point(text(p, "destination"))
    except ValueError:
        return {"status": "INVALID_REQUEST", "routes": []}
    corner = (b[0], a[1])
    segments = [s for s in ((a, corner), (corner, b)) if s[0] != s[1]] or [(a, b)]
    steps = [{"distance": distance(metres(x, y)), "duration": duration(metres(x, y)),
              "start_location": loc(x), "end_location": loc(y), "polyline": {"points": encode([x, y])}}
             for x, y in segments]
    total = sum(metres(x, y) for x, y in segments)
    leg = {"distance": distance(total), "duration": duration(total), "start_location": loc(a),
           "end_location": loc(b), "steps": steps}
    return {"status": "OK", "routes": [{"legs": [leg], "overview_polyline": {"points": encode([a, corner, b])}}]}


def distance_matrix(p):
    try:
        origins = [point(s) for s in text(p, "origins").split("|")]
        dests = [point(s) for s in text(p, "destinations").split("|")]
    except ValueError:
        return {"status": "INVALID_REQUEST", "rows": []}
    imperial = text(p, "units") == "imperial"
    rows = [{"elements": [{"status": "OK", "distance": distance(metres(o, d), imperial), "duration": duration(metres(o, d))}
                          for d in dests]} for o in origins]
    return {"status": "OK", "origin_addresses": text(p, "origins").split("|"),
            "destination_addresses": text(p, "destinations").split("|"), "rows": rows}


GOOGLE = {"directions/json": directions, "distancematrix/json": distance_matrix}


def fields(query):
    return {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer()

    def do_POST(self):
        self.answer()

    def answer(self):
        parts = urlsplit(self.path)
        path = parts.path.strip("/")
        if path in images:
            return self.send(images[path], "image/png" if images[path][:1] == b"\x89" else "image/jpeg")
        name = "/".join(path.split("/")[-2:])
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        p = fields(parts.query)
        p.update(json.loads(body) if body.lstrip().startswith("{") else fields(body))
        try:
            data = json.loads(p.get("data", ""))
        except (TypeError, ValueError):
            data = None
        if isinstance(data, dict):
            p = {**data, **p}  # plain form fields win (updateProfile sends userImage in both)
        if name in GOOGLE:
            reply = GOOGLE[name](p)
        elif name in API:
            handler, needs_token = API[name]
            p["_auth"] = self.headers.get("Authorization", "").strip()
            with lock:
                user = next((u for u in state["users"] if p["_auth"] and u["token"] == p["_auth"]), None)
                if needs_token and not p["_auth"]:
                    reply = [401, "Authorization token missing"]
                elif needs_token and user is None:
                    reply = [401, "Your session has expired, please login again"]
                else:
                    reply = handler(p, user)
        else:
            return self.send(b"not found", "text/plain", 404)
        self.send(json.dumps(reply).encode(), "application/json; charset=utf-8")

    def send(self, body, kind, code=200):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    load(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    base_url = "http://127.0.0.1:%d/" % server.server_address[1]
    print("booking server on " + base_url, flush=True)
    server.serve_forever()
