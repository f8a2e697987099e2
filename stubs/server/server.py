# Backend stand-in for the app's API, static pages, images, AR files and Qiniu upload hosts.
# Usage: python3 server.py DIR  (HTTPS on 443 with DIR/server.pem+key, HTTP on 80, all 127.0.0.1)
import base64, datetime, email.parser, hashlib, hmac, json, os, random, re, secrets, ssl, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
DIR = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else 'target/server')
UPLOADS = os.path.join(DIR, 'uploads')
CAT = json.load(open(os.path.join(HERE, 'catalogue.json'), encoding='utf-8'))
ACCESS_TTL = 7200
REFRESH_TTL = 30 * 86400
PAGE = 20
LOCK = threading.RLock()
API = 'https://api.quizapp.example/'
LESSONS, COURSE_OF, CONTENTS = {}, {}, {}
for c in CAT['courses']:
    for ch in c['chapters']:
        for l in ch['lessons']:
            LESSONS[l['id']], COURSE_OF[l['id']] = l, c
for p in CAT['projects']:
    for s in p['sections']:
        for ct in s['public_contents']:
            CONTENTS[ct['id']] = ct
PLANS = {p['id']: p for p in CAT['plans']}
STATE = {'users': {}, 'tokens': {}, 'sms': {}, 'comments': [], 'favs': [], 'orders': {}, 'feedbacks': [], 'uptokens': {}, 'seq': 0}


def log(*a):
    print(time.strftime('%H:%M:%S'), *a, flush=True)


def nid():
    STATE['seq'] += 1
    return STATE['seq']


def now():
    return int(time.time())


def today():
    return datetime.date.today().strftime('%Y%m%d')


class Err(Exception):
    def __init__(self, status, code, msg):
        self.status, self.code, self.msg = status, code, msg


def img(name):
    return CAT['img'] + name


def pw_hash(pw, salt):
    return hashlib.sha256((salt + pw).encode()).hexdigest()


def user_json(u):
    return {k: u[k] for k in ('id', 'nick', 'phone', 'email', 'city', 'avatar_url', 'open_id', 'utype', 'grade_type',
                             'grade_year', 'subscriptions', 'created_at')}


def new_user(**kw):
    u = dict(id=nid(), nick='', phone='', email='', city='', avatar_url='', open_id='', utype='', grade_type=-1,
             grade_year=-1, subscriptions=[], created_at=now(), pw='', salt=secrets.token_hex(8), sess=0,
             banned=False, muted=False)
    u.update(kw)
    STATE['users'][u['id']] = u
    return u


def set_pw(u, pw):
    u['pw'] = pw_hash(pw, u['salt'])


def issue(u, msg='登录成功'):
    # A new login: tokens of earlier logins of this user stop working (code 109).
    u['sess'] += 1
    t = now()
    access, refresh = secrets.token_hex(16), secrets.token_hex(16)
    STATE['tokens'][access] = dict(uid=u['id'], type='access', exp=t + ACCESS_TTL, sess=u['sess'])
    STATE['tokens'][refresh] = dict(uid=u['id'], type='refresh', exp=t + REFRESH_TTL, sess=u['sess'])
    return dict(code=0, msg=msg, user=user_json(u), access_token=access, access_exp=str(t + ACCESS_TTL), refresh_token=refresh,
                refresh_exp=str(t + REFRESH_TTL))


def me(r):
    tok = r['token']
    if not tok:
        raise Err(401, 401, '请先登录')
    t = STATE['tokens'].get(tok)
    if not t:
        raise Err(401, 401, '登录凭证无效，请重新登录')
    if t['type'] != 'access':
        raise Err(401, 401, '登录凭证类型不匹配')
    u = STATE['users'][t['uid']]
    if t['sess'] != u['sess']:
        raise Err(401, 109, '此账号在其他设备登录')
    if t['exp'] < now():
        raise Err(401, 401, '登录凭证已过期')
    if u['banned']:
        raise Err(403, 115, '账号已被封禁')
    return u


def member(u):
    return bool(u) and any(s.get('period_end', '') >= today() for s in u['subscriptions'])


def price(l):
    return {'price': l.get('price', 0), 'iap_product_id': 'kq.member' if l['members_only'] else ''}


def lesson_brief(l):
    return {'id': l['id'], 'name': l['name'], 'banner': img('lesson%d.png' % l['id']), 'price': price(l)}


def course_json(c):
    return {'id': c['id'], 'name': c['name'], 'desc': c['desc'], 'banner': img(c['banner']), 'aud': c['aud'],
            'video': {'url': video(c['video'])},
            'chapters': [{'name': ch['name'], 'public_lessons': [lesson_brief(l) for l in ch['lessons']]}
                         for ch in c['chapters']]}


def content_json(ct):
    return {'id': ct['id'], 'brief': ct['brief'], 'banner': img(ct['banner']), 'published_at': ct['published_at'],
            'url': 'https://content.docs-host.example/contents/%d.html' % ct['id']}


def project_json(p):
    return {'id': p['id'], 'name': p['name'], 'banner': img(p['banner']),
            'sections': [{'id': s['id'], 'name': s['name'], 'public_contents': [content_json(c) for c in s['public_contents']]}
                         for s in p['sections']]}


def comment_json(c):
    p = STATE['users'][c['poster_id']]
    d = {k: c[k] for k in ('id', 'title', 'text', 'created_at', 'poster_id')}
    d[c['kind'] + '_id'] = c['target']
    d['poster'] = {'id': p['id'], 'nick': p['nick'], 'avatar_url': p['avatar_url']}
    return d


def fav_json(f):
    l = LESSONS[f['lesson_id']]
    return {'id': f['id'], 'index': f['index'], 'lesson': {'id': l['id'], 'name': l['name'], 'banner': img('lesson%d.png' % l['id'])}}


def order_json(o):
    return {k: o[k] for k in ('id', 'order_title', 'created_at', 'total_fee', 'order_status', 'out_trade_no', 'paid_at')}


def page(items, offset, newest=True):
    # newest first: next page has ids below offset; oldest first: ids above offset.
    items = sorted(items, key=lambda x: -x['id'] if newest else x['id'])
    if offset:
        items = [x for x in items if (x['id'] < offset if newest else x['id'] > offset)]
    return items[:PAGE]


def to_int(v, d=0):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return d


def pay_request(o):
    w = CAT['wechat']
    r = {'appid': w['appid'], 'partnerid': w['partnerid'], 'prepayid': 'wx%d%s' % (now(), secrets.token_hex(8)),
         'noncestr': secrets.token_hex(16), 'timestamp': str(now()), 'package': 'Sign=WXPay'}
    s = '&'.join('%s=%s' % (k, r[k]) for k in sorted(r)) + '&key=' + w['key']
    r['sign'] = hashlib.md5(s.encode()).hexdigest().upper()
    return {'code': 0, 'order_id': o['id'], 'request': r}


def b64u(b):
    return base64.urlsafe_b64encode(b).decode()


def qiniu_token(key, uid):
    q = CAT['qiniu']
    pol = b64u(json.dumps({'scope': q['bucket'] + ':' + key, 'deadline': now() + 3600}).encode())
    tok = q['ak'] + ':' + b64u(hmac.new(q['sk'].encode(), pol.encode(), hashlib.sha1).digest()) + ':' + pol
    STATE['uptokens'][tok] = {'uid': uid, 'key': key, 'exp': now() + 3600}
    return tok


def qiniu_etag(data):
    # Qiniu's hash of a file up to 4 MB: 0x16 + sha1, url-safe base64.
    return b64u(b'\x16' + hashlib.sha1(data).digest())


def png(seed):
    r, g, b = hashlib.md5(seed.encode()).digest()[:3]
    raw = b''.join(b'\x00' + bytes((r, g, b)) * 16 for _ in range(16))
    ch = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0)) + ch(b'IDAT', zlib.compress(raw)) + ch(b'IEND', b'')


VSECRET = secrets.token_bytes(16)


def video(vid):  # the video's file, at a signed address as the video cloud would hand it out
    return 'https://api.lessons.example/videos/%s/%s.mp4' % (vsig(vid), vid)


def vsig(vid):
    return hmac.new(VSECRET, vid.encode(), hashlib.sha256).hexdigest()[:16]


def r_video(r, sig, vid):
    if not hmac.compare_digest(sig, vsig(vid)):
        raise Err(404, 404, '视频不存在')
    return 200, blob(vid, 65536), 'video/mp4'


def blob(name, size):
    out, i = b'', 0
    while len(out) < size:
        out += hashlib.sha256(('%s/%d' % (name, i)).encode()).digest()
        i += 1
    return out[:size]


def mine(r, uid):
    u = me(r)
    if int(uid) != u['id']:
        raise Err(403, 155, '无权访问')
    return u


def sub(p, key):
    v = p.get(key)
    if isinstance(v, str):
        try:
            v = json.loads(v)
        except ValueError:
            v = None
    return v if isinstance(v, dict) else p


def by_phone(phone):
    return next((u for u in STATE['users'].values() if u['phone'] == phone), None)


def need(u):
    if not u:
        raise Err(404, 100, '用户不存在')
    return u


def r_sms_request(r):
    phone = str(sub(r['p'], 'sms').get('phone', '')).strip()
    if not phone:
        raise Err(400, 101, '请输入手机号码')
    if not re.fullmatch(r'1\d{10}', phone):
        raise Err(400, 102, '手机号码格式不正确')
    code = ''.join(random.choice('0123456789') for _ in range(random.randint(4, 6)))
    STATE['sms'][phone] = (code, now() + 600)
    print('SMS', phone, code, flush=True)
    return 200, {'code': 0, 'msg': '验证码已发送'}


def r_sms_validate(r):
    s = sub(r['p'], 'sms')
    phone, code, pw = (str(s.get(k, '')).strip() for k in ('phone', 'sms_code', 'password'))
    if not phone:
        raise Err(400, 101, '请输入手机号码')
    if not code:
        raise Err(400, 103, '请输入验证码')
    c = STATE['sms'].get(phone)
    if not c or c[0] != code or c[1] < now():
        raise Err(400, 104, '验证码错误或已过期')
    if str(s.get('uid', '')) not in ('', 'None', 'null'):
        u = need(STATE['users'].get(to_int(s['uid'])))
        o = by_phone(phone)
        if o and o is not u:
            raise Err(409, 105, '该手机号已被其他账号使用')
        u['phone'] = phone
        if pw:
            set_pw(u, pw)
        if not u['utype'] and str(s.get('utype', '')) in ('0', '1'):
            u['utype'] = str(s['utype'])
        res = issue(u, '绑定成功')
    elif 'nick_name' in s:
        nick = str(s['nick_name']).strip()
        if by_phone(phone):
            raise Err(409, 105, '该手机号已注册')
        if not nick:
            raise Err(400, 106, '请输入昵称')
        if not pw:
            raise Err(400, 107, '请输入密码')
        u = new_user(phone=phone, nick=nick)
        set_pw(u, pw)
        res = issue(u, '注册成功')
    else:
        u = by_phone(phone)
        if not u:
            raise Err(404, 106, '该手机号未注册')
        if not pw:
            raise Err(400, 107, '请输入密码')
        set_pw(u, pw)
        res = {'code': 0, 'msg': '密码已修改', 'user': user_json(u)}
    STATE['sms'].pop(phone, None)
    return 200, res


def r_login(r):
    p = r['p']
    ident, pw = str(p.get('identity', '')).strip(), str(p.get('password', '')).strip()
    if not ident or not pw:
        raise Err(400, 107, '请输入用户名和密码')
    u = by_phone(ident)
    if not u or not u['pw'] or pw_hash(pw, u['salt']) != u['pw']:
        raise Err(400, 108, '用户名或密码错误')
    if u['banned']:
        raise Err(403, 115, '账号已被封禁')
    return 200, issue(u)


def r_wechat_login(r):
    p = r['p']
    code = str(p.get('code', '')).strip()
    if not code:
        raise Err(400, 122, '缺少微信授权码')
    oid = 'o' + hashlib.sha1(code.encode()).hexdigest()[:27]
    owner = next((u for u in STATE['users'].values() if u['open_id'] == oid), None)
    if str(p.get('uid', '')) not in ('', 'None', 'null'):
        u = need(STATE['users'].get(to_int(p['uid'])))
        if owner and owner is not u:
            return 200, {'code': 126, 'msg': '该微信已绑定其他账号'}
        u['open_id'] = oid
        return 200, issue(u, '绑定成功')
    u = owner or new_user(open_id=oid, nick='微信用户' + oid[-4:])
    if u['banned']:
        raise Err(403, 115, '账号已被封禁')
    return 200, issue(u)


def r_change_utype(r, uid):
    u = mine(r, uid)
    t = str(r['p'].get('utype', '')).strip()
    if t not in ('0', '1'):
        raise Err(400, 107, '身份类型不正确')
    u['utype'] = t
    return 200, user_json(u)


def r_get_user(r, uid):
    return 200, {'code': 0, 'msg': 'ok', 'user': user_json(mine(r, uid))}


def r_update_user(r, uid):
    u, d = mine(r, uid), sub(r['p'], 'user')
    if 'nick' in d and not str(d['nick']).strip():
        raise Err(400, 106, '请输入昵称')
    for k in ('nick', 'email', 'city', 'avatar_url'):
        if k in d:
            u[k] = str(d[k]).strip()
    for k in ('grade_type', 'grade_year'):
        if k in d:
            u[k] = to_int(d[k], -1)
    return 200, user_json(u)


def r_avatar_upload(r, uid):
    u = mine(r, uid)
    key = 'avatars/%d/%s.jpg' % (u['id'], secrets.token_hex(6))
    return 200, {'code': 0, 'uptoken': qiniu_token(key, u['id']), 'res_name': key}


def r_courses(r):
    me(r)
    aud = to_int(r['q'].get('aud'))
    return 200, {'ver': CAT['courses_ver'], 'records': [course_json(c) for c in CAT['courses'] if c['aud'] == aud]}


def open_lesson(r, lid):
    l = LESSONS.get(int(lid))
    if not l:
        raise Err(404, 404, '课程不存在')
    u = me(r) if r['token'] else None
    if l['members_only'] and not member(u):
        raise Err(403, 403, '该课程仅限会员观看')
    return l


def r_lesson(r, lid):
    l = open_lesson(r, lid)
    c = COURSE_OF[l['id']]
    return 200, {'id': l['id'], 'name': l['name'], 'desc': l['desc'], 'banner': img('lesson%d.png' % l['id']),
                 'audience': c['aud'], 'course_id': c['id'], 'video': {'url': video(l['video'])}, 'price': price(l)}


def r_exercises(r, lid):
    me(r)
    return 200, CAT['exercises'].get(str(open_lesson(r, lid)['id']), [])


def r_comments(r, kind, tid):
    me(r)
    tid = int(tid)
    if kind == 'contents':
        if tid not in CONTENTS:
            raise Err(404, 404, '内容不存在')
        items = [c for c in STATE['comments'] if c['kind'] == 'content' and c['target'] == tid]
    else:
        c = next((c for c in CAT['courses'] if c['id'] == tid), None) if kind == 'courses' else None
        ids = {l['id'] for ch in c['chapters'] for l in ch['lessons']} if c else set() if kind == 'courses' else {tid} & set(LESSONS)
        if not ids:
            raise Err(404, 404, '课程不存在')
        items = [c for c in STATE['comments'] if c['kind'] == 'lesson' and c['target'] in ids]
    return 200, [comment_json(c) for c in page(items, to_int(r['q'].get('offset')), False)]


def r_create_comment(r):
    u = me(r)
    if u['muted']:
        raise Err(403, 116, '您已被禁言')
    d = sub(r['p'], 'comment')
    text = str(d.get('text', '')).strip()
    if not text:
        raise Err(400, 107, '请输入评论内容')
    if str(d.get('lesson_id', '')) not in ('', 'None'):
        kind, tid, ok = 'lesson', to_int(d['lesson_id']), LESSONS
    elif str(d.get('content_id', '')) not in ('', 'None'):
        kind, tid, ok = 'content', to_int(d['content_id']), CONTENTS
    else:
        raise Err(400, 107, '缺少评论对象')
    if tid not in ok:
        raise Err(404, 404, '评论对象不存在')
    c = dict(id=nid(), kind=kind, target=tid, title=str(d.get('title') or u['nick']), text=text, poster_id=u['id'],
             created_at=now())
    STATE['comments'].append(c)
    return 200, comment_json(c)


def my_favs(u):
    return sorted((f for f in STATE['favs'] if f['uid'] == u['id']), key=lambda f: (f['index'], f['id']))


def r_fav_toggle(r):
    u = me(r)
    lid = to_int(sub(r['p'], 'fav').get('lesson_id'))
    if lid not in LESSONS:
        raise Err(404, 404, '课程不存在')
    favs = my_favs(u)
    old = next((f for f in favs if f['lesson_id'] == lid), None)
    if old:
        STATE['favs'].remove(old)
        return 200, ''
    f = dict(id=nid(), uid=u['id'], lesson_id=lid, index=max([f['index'] for f in favs], default=0) + 1)
    STATE['favs'].append(f)
    return 200, fav_json(f)


def r_fav_list(r, uid):
    return 200, [fav_json(f) for f in my_favs(mine(r, uid))]


def r_fav_indexes(r):
    u = me(r)
    arr = r['p'].get('fav_indexes')
    if isinstance(arr, str):
        arr = json.loads(arr)
    own = {f['id']: f for f in my_favs(u)}
    done = 0
    for e in arr if isinstance(arr, list) else []:
        f = own.get(to_int(e.get('id')))
        if f:
            f['index'] = to_int(e.get('index'), f['index'])
            done += 1
    return 200, [fav_json(f) for f in my_favs(u)] if done else []


def r_members(r):
    me(r)
    return 200, [{'id': p['id'], 'name': p['name'], 'days': p['days'], 'discount_rate': p['discount_rate'],
                  'price': {'price': p['price']}, 'original_price': p['original_price']} for p in CAT['plans']]


def r_orders_place(r):
    u = me(r)
    d = sub(r['p'], 'order')
    prods = d.get('products')
    if isinstance(prods, str):
        prods = json.loads(prods)
    if not prods:
        raise Err(400, 107, '请选择会员套餐')
    plan = PLANS.get(to_int(prods[0].get('related_id')))
    if not plan:
        raise Err(404, 404, '套餐不存在')
    n = max(1, to_int(prods[0].get('amount'), 1))
    o = dict(id=nid(), uid=u['id'], plan_id=plan['id'], amount=n, order_title=plan['name'], total_fee=plan['price'] * n,
             created_at=now(), order_status=0, paid_at=0)
    o['out_trade_no'] = 'KQ%d%05d' % (o['created_at'], o['id'])
    STATE['orders'][o['id']] = o
    log('ORDER', o['id'], 'user', u['id'], 'plan', plan['id'], 'unpaid')
    return 200, pay_request(o)


def r_orders(r, uid):
    u = mine(r, uid)
    recs = sorted((o for o in STATE['orders'].values() if o['uid'] == u['id']), key=lambda o: -o['id'])
    return 200, {'all': len(recs), 'records': [order_json(o) for o in recs]}


def r_generate_request(r):
    u = me(r)
    o = STATE['orders'].get(to_int(sub(r['p'], 'order').get('order_id')))
    if not o or o['uid'] != u['id']:
        raise Err(404, 404, '订单不存在')
    if o['order_status'] != 0:
        raise Err(409, 1, '订单已支付或已关闭')
    return 200, pay_request(o)


def r_search_lessons(r):
    me(r)
    kw, aud = r['q'].get('keywords', '').lower(), to_int(r['q'].get('aud'))
    return 200, {'records': [lesson_brief(l) for i, l in LESSONS.items() if kw in l['name'].lower() and COURSE_OF[i]['aud'] == aud]}


def r_search_contents(r):
    me(r)
    kw = r['q'].get('keywords', '').lower()
    return 200, {'records': [content_json(c) for c in CONTENTS.values() if kw in c['brief'].lower()]}


def r_projects(r):
    me(r)
    return 200, {'ver': CAT['projects_ver'], 'records': [project_json(p) for p in CAT['projects']]}


def fb_json(f):
    return {k: f[k] for k in ('id', 'text', 'is_response', 'created_at')}


def r_feedbacks(r, uid):
    u = mine(r, uid)
    return 200, [fb_json(f) for f in page([f for f in STATE['feedbacks'] if f['uid'] == u['id']], to_int(r['q'].get('offset')))]


def r_feedback_create(r, uid):
    u = mine(r, uid)
    if u['muted']:
        raise Err(403, 116, '您已被禁言')
    text = str(sub(r['p'], 'feedback').get('text', ''))
    if not text.strip():
        raise Err(400, 107, '请输入反馈内容')
    f = dict(id=nid(), uid=u['id'], text=text, is_response=False, created_at=now())
    STATE['feedbacks'].append(f)
    return 200, fb_json(f)


def r_version(r):
    me(r)
    v = CAT['version']
    if to_int(r['q'].get('ver')) >= v['ver']:
        return 200, ''
    return 200, {'ver': v['ver'], 'name': v['name'], 'msg': v['msg'], 'size': v['size'], 'url': API + 'apk/' + v['apk']}


def r_apk(r, name):
    v = CAT['version']
    if name != v['apk']:
        raise Err(404, 404, '文件不存在')
    return 200, blob(name, v['size']), 'application/vnd.android.package-archive'


def r_test_flags(r, uid):
    u = need(STATE['users'].get(int(uid)))
    for k in ('banned', 'muted'):
        if k in r['p']:
            u[k] = str(r['p'][k]).lower() in ('true', '1')
    log('FLAGS user', u['id'], 'banned', u['banned'], 'muted', u['muted'])
    return 200, {'code': 0, 'user': user_json(u), 'banned': u['banned'], 'muted': u['muted']}


def r_test_paid(r, oid):
    o = STATE['orders'].get(int(oid))
    if not o:
        raise Err(404, 404, '订单不存在')
    if o['order_status'] != 0:
        raise Err(409, 1, '订单已支付或已关闭')
    o['order_status'], o['paid_at'] = 2, now()
    u, plan = STATE['users'][o['uid']], PLANS[o['plan_id']]
    start = datetime.date.today()
    for s in u['subscriptions']:
        end = datetime.datetime.strptime(s['period_end'], '%Y%m%d').date()
        start = max(start, end)
    end = start + datetime.timedelta(days=plan['days'] * o['amount'])
    u['subscriptions'] = [{'product_id': plan['id'], 'period_end': end.strftime('%Y%m%d')}]
    log('PAID order', o['id'], 'user', u['id'], 'until', u['subscriptions'][0]['period_end'])
    return 200, {'code': 0, 'order': order_json(o), 'user': user_json(u)}


def r_page(r, name):
    if name not in CAT['pages']:
        raise Err(404, 404, '页面不存在')
    return 200, CAT['pages'][name], 'text/html; charset=utf-8'


def r_content_page(r, cid):
    c = CONTENTS.get(int(cid))
    if not c:
        raise Err(404, 404, '页面不存在')
    return 200, '<html><head><meta charset="utf-8"><title>%s</title></head><body>%s</body></html>' % (c['brief'], c['html']), 'text/html; charset=utf-8'


def r_image(r, name):
    return 200, png(name), 'image/png'


def safe(key):
    path = os.path.normpath(os.path.join(UPLOADS, key))
    if not path.startswith(UPLOADS + os.sep):
        raise Err(400, 1, '文件名不正确')
    return path


def r_uploaded(r, key):
    path = safe(key)
    if not os.path.isfile(path):
        raise Err(404, 404, '文件不存在')
    data = open(path, 'rb').read()
    return 200, data, 'image/png' if data[:4] == b'\x89PNG' else 'image/jpeg'


def r_ar_file(r, folder, name):
    size = CAT['ar_files'].get(folder + '/' + name)
    if size is None:
        raise Err(404, 404, '文件不存在')
    return 200, blob(folder + '/' + name, size), 'application/octet-stream'


def r_qiniu_query(r):
    q = CAT['qiniu']
    if r['q'].get('ak') != q['ak'] or r['q'].get('bucket') != q['bucket']:
        return 401, {'error': 'bad token'}
    dom = {'main': q['up'][:1], 'backup': q['up'][1:]}
    return 200, {'ttl': 86400, 'up': {'acc': dom, 'src': dom, 'old_acc': dom, 'old_src': dom}}


def r_root(r):
    p = r['p']
    if r['method'] != 'POST' or 'token' not in p:
        return 200, {'code': 0, 'msg': 'backend stand-in'}
    t = STATE['uptokens'].get(p['token'])
    if not t or t['exp'] < now():
        return 401, {'error': 'bad token'}
    key = p.get('key') or t['key']
    if key != t['key']:
        return 403, {'error': "key doesn't match with scope"}
    data = p.get('file')
    if isinstance(data, str):
        data = data.encode('utf-8')
    if not data:
        return 400, {'error': 'file is empty'}
    if 'crc32' in p and to_int(p['crc32'], -1) != zlib.crc32(data):
        return 406, {'error': 'crc32 not match'}
    path = safe(key)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)
    u = STATE['users'][t['uid']]
    u['avatar_url'] = CAT['qiniu']['base'] + key
    log('UPLOAD', key, len(data), 'bytes; avatar of user', u['id'])
    return 200, {'hash': qiniu_etag(data), 'key': key}


ROUTES = [(re.compile(pattern), route) for pattern, route in (
    (r'/post/sms/request', r_sms_request), (r'/post/sms/validate', r_sms_validate), (r'/users/login', r_login),
    (r'/wechat/login', r_wechat_login), (r'/users/(\d+)/change_utype', r_change_utype),
    (r'/get/users/(\d+)', r_get_user), (r'/update/users/(\d+)', r_update_user),
    (r'/users/(\d+)/request_avatar_upload', r_avatar_upload), (r'/get/courses', r_courses),
    (r'/get/lessons/(\d+)', r_lesson), (r'/get/lessons/(\d+)/exercises', r_exercises),
    (r'/get/(lessons|courses|contents)/(\d+)/comments', r_comments), (r'/create/comment', r_create_comment),
    (r'/fav/lessons/toggle', r_fav_toggle), (r'/users/(\d+)/fav/lessons', r_fav_list),
    (r'/fav/lessons/update_indexes', r_fav_indexes), (r'/get/members', r_members), (r'/orders/place', r_orders_place),
    (r'/get/users/(\d+)/orders', r_orders), (r'/orders/wechat/generate_request', r_generate_request),
    (r'/search/lessons', r_search_lessons), (r'/search/contents', r_search_contents), (r'/get/projects', r_projects),
    (r'/users/(\d+)/feedbacks', r_feedbacks), (r'/users/(\d+)/feedbacks/create', r_feedback_create),
    (r'/apk_version_latest', r_version), (r'/apk/([^/]+)', r_apk),
    (r'/videos/(\w+)/([\w-]+)\.mp4', r_video),
    (r'/test/users/(\d+)/flags', r_test_flags), (r'/test/orders/(\d+)/paid', r_test_paid),
    (r'/img/(.+)', r_image), (r'/uploads/(.+)', r_uploaded), (r'/contents/(\d+)\.html', r_content_page),
    (r'/([^/]+\.html)', r_page), (r'/(\d+)/([^/]+)', r_ar_file),
    (r'/v2/query', r_qiniu_query), (r'/log/\d+', lambda r: (200, '')), (r'/', r_root))]


class Handler(BaseHTTPRequestHandler):
    server_version = 'kq-stub/1'

    def log_message(self, fmt, *a):
        log('%s %s' % (self.headers.get('Host', '-') if hasattr(self, 'headers') and self.headers else '-', fmt % a))

    def body(self):
        n = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(n) if n else b''

    def parse(self, raw):
        ct = self.headers.get('Content-Type', '').lower()
        if 'multipart/form-data' in ct:
            msg = email.parser.BytesParser().parsebytes(b'Content-Type: ' + self.headers['Content-Type'].encode() + b'\r\n\r\n' + raw)
            out = {}
            for part in msg.get_payload() if msg.is_multipart() else []:
                name = part.get_param('name', header='content-disposition')
                data = part.get_payload(decode=True) or b''
                out[name] = data if part.get_param('filename', header='content-disposition') is not None else data.decode('utf-8', 'replace')
            return out
        txt = raw.decode('utf-8', 'replace').strip()
        if not txt:
            return {}
        if 'json' in ct or txt[0] in '[{':
            try:
                v = json.loads(txt)
                if isinstance(v, list):
                    v = v[0] if v and isinstance(v[0], dict) else {}
                return v if isinstance(v, dict) else {}
            except ValueError:
                pass
        return {k: v[-1] for k, v in parse_qs(txt, keep_blank_values=True).items()}

    def handle_any(self):
        u = urlsplit(self.path)
        path = '/' + '/'.join(s for s in u.path.split('/') if s)
        q = {k: v[-1].strip() for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        try:
            p = dict(q)
            p.update(self.parse(self.body()))
        except Exception as e:
            p = dict(q)
            log('bad body', e)
        auth = self.headers.get('Authorization', '')
        req = dict(method=self.command, path=path, q=q, p=p, token=auth[7:].strip() if auth.startswith('Bearer ') else '')
        try:
            for rx, fn in ROUTES:
                m = rx.fullmatch(path)
                if m:
                    with LOCK:
                        res = fn(req, *m.groups())
                    break
            else:
                raise Err(404, 404, '未找到')
        except Err as e:
            res = (e.status, {'code': e.code, 'msg': e.msg})
        except Exception as e:
            log('error', repr(e))
            res = (500, {'code': 1, 'msg': '服务器错误'})
        self.reply(*res)

    def reply(self, status, body, ctype='application/json; charset=utf-8'):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode('utf-8')
        if body is None:
            body = b''
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.send_header('X-Reqid', secrets.token_hex(8))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = handle_any


def serve(port, tls):
    srv = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    srv.daemon_threads = True
    if tls:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(os.path.join(DIR, 'server.pem'), os.path.join(DIR, 'server.key'))
        srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=srv.serve_forever, daemon=True).start()
    log('listening on', port, 'tls' if tls else 'plain')


if __name__ == '__main__':
    os.makedirs(UPLOADS, exist_ok=True)
    for port, tls in ((443, True), (80, False)):
        serve(port, tls)
    threading.Event().wait()
