# 停车场服务的替身：按应用的调用（util/web.java、lib/util/CommonWebAPI.java、AutoUpdate 的下载、各页面读取的字段）写成，
# 代替原来的车库服务与图片服务。数据放在内存里，启动时从同目录的 seed.json 读入；上传的图片按请求所给的文件夹存到临时目录，
# images/ 下的种子图片在 Album 文件夹里；取图时只认地址里所写的文件夹。
# 用法：python3 stubs/parkserver/server.py   （监听 127.0.0.1:80，所有主机名都由 hosts 文件指到这里）
import io, json, math, os, re, secrets, shutil, signal, sys, tempfile, threading, time, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
seed = json.load(open(os.path.join(HERE, "seed.json"), encoding="utf-8"))
settings, comments, users = seed["Settings"], seed["Comments"], seed["Users"]
parks = {p["ID"]: p for p in seed["Parks"]}
SCORES = ("ParkingCountScore", "ParkingSpaceScore", "GarageHealthScore", "ParkingDifficultyScore", "DrivingSignageScore")
images = {"album/" + os.path.splitext(n)[0]: os.path.join(HERE, "images", n) for n in os.listdir(os.path.join(HERE, "images"))}
downs, lock = {}, threading.Lock()
updir = None

buf = io.BytesIO()
with zipfile.ZipFile(buf, "w") as z:
	z.writestr("AndroidManifest.xml", "versionCode=%d\n" % settings["VersionCode"])
APK = buf.getvalue()


def rnd(x):
	return int(x + 0.5)


def num(f, k):
	return int(float(f.get(k) or 0))


def rescore(p):
	"""车库的五项评分取其全部评论的平均，总分取所有分项的平均（四舍五入到整数）"""
	cs = [c["Scores"] for c in comments if c["ParkID"] == p["ID"]]
	for i, k in enumerate(SCORES):
		p[k] = rnd(sum(s[i] for s in cs) / len(cs)) if cs else 0
	p["TotalScore"] = rnd(sum(map(sum, cs)) / (5 * len(cs))) if cs else 0


def dist(lat1, lng1, lat2, lng2):
	r = math.radians
	a = math.sin(r(lat2 - lat1) / 2) ** 2 + math.cos(r(lat1)) * math.cos(r(lat2)) * math.sin(r(lng2 - lng1) / 2) ** 2
	return rnd(2 * 6371000 * math.asin(math.sqrt(a)))


def page(rows, f, size=10):
	n, size = int(f.get("pageindex") or 1), int(f.get("pagesize") or size)
	return {"Data": rows[(n - 1) * size:n * size]}


def search(f, near):
	"""NearParkList（near=True，按 maxdistance 米过滤）与 KeyWords：关键词、城市、只看免费；近的在前"""
	words, city, here = f.get("keywords", "").lower().split(), f.get("city", ""), f.get("clat") and f.get("clng")
	rows = []
	for p in parks.values():
		d = dist(float(f["clat"]), float(f["clng"]), p["Latitude"], p["Longitude"]) if here else 0
		if near and d > float(f.get("maxdistance") or 5000) or city and p["City"] != city \
				or f.get("isfree") == "1" and p["IsFree"] != 1 \
				or any(w not in (p["ParkName"] + p["Address"]).lower() for w in words):
			continue
		rows.append(dict(p, Distance=d))
	rows.sort(key=lambda r: (r["Distance"], r["ID"]))
	return page(rows, f)


def park(f):
	return parks.get(int(f.get("id") or 0))


def comment_list(f):
	cs = sorted((c for c in comments if c["ParkID"] == int(f.get("id") or 0)), key=lambda c: -c["ID"])
	return page([{"ID": c["ID"], "UserName": c["UserName"], "Content": c["Content"], "CommentTime": c["CommentTime"],
			"Avatar": c["Avatar"], "TotalScore": rnd(sum(c["Scores"]) / 5)} for c in cs], f)


def score_and_comment(f):
	p = park(f)
	if p is None:
		return {"IsSuccess": False}
	sc = ([int(float(x or 0)) for x in f.get("scores", "").split(",")] + [0] * 5)[:5]
	comments.append({"ID": max([c["ID"] for c in comments] + [0]) + 1, "ParkID": p["ID"], "UserID": num(f, "userid"),
			"UserName": f.get("username", ""), "Avatar": f.get("avatar", ""), "Content": f.get("comment", ""),
			"CommentTime": time.strftime("%Y/%m/%d %H:%M"), "Scores": sc})
	rescore(p)
	return {"IsSuccess": True}


def find_user(email):
	return next((u for u in users if u["Email"].lower() == email.strip().lower()), None)


def reguser(f):
	"""msg：-2 有空项，-4 邮箱格式不合法，-3 邮箱已存在"""
	email, pwd, nick = f.get("Email", "").strip(), f.get("Password", ""), f.get("NickName", "").strip()
	if not (email and pwd.strip() and nick):
		return {"IsSuccess": False, "msg": -2}
	if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
		return {"IsSuccess": False, "msg": -4}
	if find_user(email):
		return {"IsSuccess": False, "msg": -3}
	uid = max([u["UserID"] for u in users] + [0]) + 1
	users.append({"UserID": uid, "Email": email, "Password": pwd, "NickName": nick, "Source": f.get("Source", "")})
	return {"IsSuccess": True, "msg": 1}


def login(f):
	u = find_user(f.get("Email", ""))
	if u is None or u["Password"] != f.get("Password"):
		return {"IsSuccess": False}
	return {"IsSuccess": True, "User": {k: u[k] for k in ("UserID", "Email", "Password", "NickName")}}


def app_park(f):
	"""带 parkid 是纠错（只改所给的项），不带是 FindPark 新增车库"""
	if "parkid" in f:
		p = parks.get(int(f["parkid"] or 0))
		if p is None:
			return {"IsSuccess": False}
		for k, key in (("parkname", "ParkName"), ("address", "Address"), ("starttime", "StartWorkingTime"),
				("endtime", "EndWorkingTime"), ("tips", "Tips")):
			if k in f:
				p[key] = f[k]
		if "firstrent" in f:
			p["FirstHourRent"], p["NextHourRent"] = num(f, "firstrent"), num(f, "nextrent")
			if p["FirstHourRent"] > 0 or p["NextHourRent"] > 0:
				p["IsFree"] = 0
		return {"IsSuccess": True}
	pid = max(parks) + 1
	p = {"ID": pid, "City": f.get("city", ""), "ParkName": f.get("parkname", ""), "Address": f.get("address", ""),
			"Latitude": float(f["lat"]), "Longitude": float(f["lng"]), "FirstHourRent": num(f, "firstrent"),
			"NextHourRent": num(f, "nextrent"), "IsFree": 0, "PreferentialConditions": "",
			"StartWorkingTime": f.get("starttime", ""), "EndWorkingTime": f.get("endtime", ""), "Tips": f.get("tips", ""),
			"ConverPhotoURL": f.get("photo", ""), "UserID": num(f, "userid")}
	rescore(p)
	parks[pid] = p
	return {"IsSuccess": True, "ID": pid}


def add_down_count(f):
	name = f.get("appName", "")
	downs[name] = downs.get(name, 0) + 1
	return {"IsSuccess": True, "Count": downs[name]}


ROUTES = {
	"service/nearparklist": lambda f: search(f, True),
	"service/keywords": lambda f: search(f, False),
	"service/park": park,
	"service/commentlist": comment_list,
	"service/scoreandcomment": score_and_comment,
	"service/reguser": reguser,
	"service/login": login,
	"service/apppark": app_park,
	"service/getandroidparkversion": lambda f: dict(settings),
	"parkapi/adddowncount": add_down_count,
}


def image_type(data):
	return "image/png" if data[:4] == b"\x89PNG" else "image/jpeg" if data[:2] == b"\xff\xd8" else "application/octet-stream"


class Handler(BaseHTTPRequestHandler):
	def send(self, code, body, ctype):
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def route(self):
		u = urlsplit(self.path)
		return u.path.strip("/").lower(), u.query

	def do_GET(self):
		path, _ = self.route()
		if path.endswith("download/ipark.apk"):
			return self.send(200, APK, "application/vnd.android.package-archive")
		# 图片：<文件夹>/<名字>_<宽>x<高>_<类型>.jpg 等各种尺寸写法，都按文件夹与名字取存着的那张
		folder, _, name = path.rpartition("/")
		name = re.sub(r"(\.\w+)?_\d+x\d+_.*$", "", name)
		img = images.get(folder.rsplit("/", 1)[-1] + "/" + os.path.splitext(name)[0])
		if img is None:
			return self.send(404, b"not found", "text/plain")
		data = open(img, "rb").read()
		self.send(200, data, image_type(data))

	def do_POST(self):
		path, query = self.route()
		body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
		try:
			with lock:
				if path == "uploadstream/uploadimages":
					name = secrets.token_hex(8)
					key = parse_qs(query).get("fileFolder", [""])[0].lower() + "/" + name
					images[key] = os.path.join(updir, name)
					open(images[key], "wb").write(body)
					return self.send(200, name.encode(), "text/plain; charset=utf-8")
				fn = ROUTES.get(path)
				if fn is None:
					return self.send(404, b"not found", "text/plain")
				f = {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
				answer = fn(f)
			if answer is None:
				return self.send(404, b"not found", "text/plain")
			self.send(200, json.dumps(answer).encode(), "application/json; charset=utf-8")
		except Exception as e:
			self.send(500, str(e).encode(), "text/plain; charset=utf-8")

	def log_message(self, *args):
		pass


for p in parks.values():
	rescore(p)
try:
	server = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
except OSError as e:
	sys.stderr.write("parkserver: 127.0.0.1:80 unavailable (%s), not started\n" % e)
	sys.exit(0)
updir = tempfile.mkdtemp(prefix="parkserver-")
signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
try:
	server.serve_forever()
finally:
	shutil.rmtree(updir, ignore_errors=True)
