"""Point-group finder of the define stand-in (tmstub.py), for its desy answer.

Not part of the real package: finds the rotation axes, mirror planes, inversion and improper
axes that map the molecule onto itself within a distance tolerance (bohr), names the point
group (Schoenflies, lower case as written to $symmetry), symmetrises the coordinates over the
group and turns the molecule into the orientation of the program's point-group operations:
main axis along z, a perpendicular C2 along x (Dn, Dnh), a vertical mirror plane as yz plane
(Cnv, Dnd), the mirror plane as xy plane (Cs), C2 axes along x, y, z (Td), C4 axes along
x, y, z (Oh), C5 along z and C2 along x (Ih). Atoms keep their order.
"""
import itertools, math
import numpy as np

# point groups offered by the program's list (others are given as their largest offered subgroup)
OFFERED = ['c1', 'cs', 'ci', 'c2', 'c3', 'c4', 'c5', 'c6', 'c7', 'c8', 'd2', 'd3', 'd4', 'd5', 'd6',
           'c2v', 'c3v', 'c4v', 'c5v', 'c6v', 'c2h', 'c3h', 'c4h', 'c5h', 'c6h', 'd2h', 'd3h', 'd4h', 'd5h', 'd6h',
           'd2d', 'd3d', 'd4d', 'd5d', 'd6d', 's4', 's6', 's8', 'td', 'oh', 'ih']
MAXN = 8
SAME = 0.9998  # |cos| above which two axes are taken as one
PERP = 0.02  # |cos| below which two axes are taken as perpendicular


def rot(axis, ang):
    a = np.asarray(axis, float) / np.linalg.norm(axis)
    c, s = math.cos(ang), math.sin(ang)
    k = np.array([[0, -a[2], a[1]], [a[2], 0, -a[0]], [-a[1], a[0], 0]])
    return np.eye(3) * c + s * k + (1 - c) * np.outer(a, a)


def mirror(normal):
    n = np.asarray(normal, float) / np.linalg.norm(normal)
    return np.eye(3) - 2 * np.outer(n, n)


class Finder:
    def __init__(self, el, x, mass, tol):
        self.el = list(el)
        self.tol = max(float(tol), 1e-8)
        m = np.asarray(mass, float)
        self.com = (m[:, None] * x).sum(0) / m.sum()
        self.x = np.asarray(x, float) - self.com
        self.mass = m

    def perm(self, r):
        """Atom permutation of operation r (matrix), or None if it does not map the molecule onto itself."""
        y = self.x @ r.T
        d = np.linalg.norm(y[:, None, :] - self.x[None, :, :], axis=2)
        p = []
        for i in range(len(self.el)):
            j = int(np.argmin(np.where([e == self.el[i] for e in self.el], d[i], np.inf)))
            if d[i, j] > self.tol:
                return None
            p.append(j)
        return p if len(set(p)) == len(p) else None

    def has(self, r):
        return self.perm(r) is not None

    def candidates(self):
        """Directions that may carry a rotation axis or be the normal of a mirror plane."""
        x, n = self.x, len(self.el)
        inert = (np.eye(3) * (self.mass * (x * x).sum(1)).sum() - (self.mass[:, None, None] * x[:, :, None] * x[:, None, :]).sum(0))
        mom, vec = np.linalg.eigh(inert)
        out = list(vec.T)
        r = np.linalg.norm(x, axis=1)
        out += [x[i] for i in range(n) if r[i] > self.tol]
        orbits = {}
        for i, j in itertools.combinations(range(n), 2):
            if self.el[i] == self.el[j] and abs(r[i] - r[j]) < self.tol:
                out += [x[i] + x[j], x[i] - x[j], np.cross(x[i], x[j])]
                orbits.setdefault(i, [i]).append(j)
        if mom[2] - mom[0] < 1e-2 * mom[2] and orbits:
            # spherical top: axes through the centres of faces of the smallest set of equivalent atoms
            orb = min((o for o in orbits.values() if len(o) >= 3), key=len, default=[])
            for i, j, k in itertools.combinations(orb[:60], 3):
                out.append(np.cross(x[j] - x[i], x[k] - x[i]))
        v = np.array(out)
        nv = np.linalg.norm(v, axis=1)
        v = v[nv > 1e-6] / nv[nv > 1e-6, None]
        # drop repeats: directions closer than about one degree are one direction
        uniq = v[:1]
        for w in v[1:]:
            if np.abs(uniq @ w).max() < SAME:
                uniq = np.vstack([uniq, w])
        return list(uniq)

    def analyse(self):
        x = self.x
        # linear: every atom on one line through the centre
        lin = None
        far = [v for v in x if np.linalg.norm(v) > self.tol]
        if len(x) > 1 and far:
            a = far[0] / np.linalg.norm(far[0])
            if all(np.linalg.norm(v - (v @ a) * a) < self.tol for v in x):
                lin = a
        if len(x) == 1:  # a single atom: the largest group of the list
            return 'ih', np.array([0.0, 0.0, 1.0]), np.array([1.0, 0.0, 0.0])
        if lin is not None:
            inv = self.has(-np.eye(3))
            return ('d6h' if inv else 'c6v'), lin, self.perpendicular(lin)
        cand = self.candidates()
        axes = []  # (axis, highest order)
        for a in cand:
            best = 0
            for n in range(MAXN, 1, -1):
                if self.has(rot(a, 2 * math.pi / n)):
                    best = n
                    break
            if best:
                axes.append((a, best))
        planes = [a for a in cand if self.has(mirror(a))]
        inv = self.has(-np.eye(3))
        high = [(a, n) for a, n in axes if n >= 3]
        if len(high) >= 2:
            try:
                return self.cubic(axes, planes, inv)
            except IndexError:  # not all axes of a cubic group within the tolerance: take the axial groups below
                pass
        if not axes:
            if planes:
                return 'cs', planes[0], self.perpendicular(planes[0])
            return ('ci' if inv else 'c1'), None, None
        n = max(k for _, k in axes)
        mains = [a for a, k in axes if k == n]
        if n == 2 and len(mains) > 1:
            # several C2 axes: the one through most atoms is the main axis
            mains.sort(key=lambda a: -self.on_axis(a))
        z = mains[0]
        perp = [a for a, k in axes if k % 2 == 0 and abs(a @ z) < PERP]
        sigh = any(abs(p @ z) > SAME for p in planes)
        vert = [p for p in planes if abs(p @ z) < PERP]
        if perp:
            perp.sort(key=lambda a: -self.on_axis(a))
            if sigh:
                return self.offer('d%dh' % n, n), z, perp[0]
            if vert:
                return self.offer('d%dd' % n, n), z, self.best_plane(vert)
            return self.offer('d%d' % n, n), z, perp[0]
        if sigh:
            return self.offer('c%dh' % n, n), z, self.perpendicular(z)
        if vert:
            return self.offer('c%dv' % n, n), z, self.best_plane(vert)
        if self.has(mirror(z) @ rot(z, math.pi / n)):
            return (('s%d' % (2 * n)) if 's%d' % (2 * n) in OFFERED else 'c%d' % n), z, self.perpendicular(z)
        return self.offer('c%d' % n, n), z, self.perpendicular(z)

    def offer(self, name, n):
        return name if name in OFFERED else ('c%d' % n if n <= MAXN else 'c1')

    def cubic(self, axes, planes, inv):
        five = [a for a, k in axes if k == 5]
        four = [a for a, k in axes if k == 4]
        two = [a for a, k in axes if k == 2]
        if five:
            z = five[0]
            x = [a for a in two if abs(a @ z) < PERP][0]
            return ('ih' if inv else 'd5'), z, x
        if four:
            z = four[0]
            x = [a for a in four if abs(a @ z) < PERP][0]
            return ('oh' if inv else 'd4'), z, x
        z = two[0]
        x = [a for a in two if abs(a @ z) < PERP][0]
        if inv:
            return 'd2h', z, x
        return ('td' if planes else 'd2'), z, x

    def on_axis(self, a):
        return sum(1 for v in self.x if np.linalg.norm(v - (v @ a) * a) < self.tol)

    def best_plane(self, normals):
        """The plane with most atoms in it; its normal becomes x, so the plane is yz."""
        return max(normals, key=lambda p: sum(1 for v in self.x if abs(v @ p) < self.tol))

    def perpendicular(self, z):
        """A direction perpendicular to z, towards the first atom off the axis if there is one."""
        for v in self.x:
            w = v - (v @ z) * z
            if np.linalg.norm(w) > self.tol:
                return w / np.linalg.norm(w)
        t = np.array([1.0, 0, 0]) if abs(z[0]) < 0.9 else np.array([0, 1.0, 0])
        w = t - (t @ z) * z
        return w / np.linalg.norm(w)


def frame(z, x):
    """Rotation matrix (rows: new x, y, z axes) with z as main axis and x as second direction."""
    if z is None:
        return np.eye(3)
    z = z / np.linalg.norm(z)
    x = x - (x @ z) * z
    x = x / np.linalg.norm(x)
    y = np.cross(z, x)
    return np.array([x, y, z])


def detect(el, x, mass, tol):
    """Returns (point group, new coordinates) for atoms el at x (bohr) within tolerance tol (bohr)."""
    f = Finder(el, np.asarray(x, float).reshape(-1, 3), mass, tol)
    sym, z, xx = f.analyse()
    if sym == 'c1':
        return sym, np.asarray(x, float).reshape(-1, 3)
    y = f.x @ frame(z, xx).T
    if sym == 'ih' and Finder(el, y, mass, tol).perm(ih_c3()) is None:
        y = y @ np.diag([-1.0, -1.0, 1.0])
    y = symmetrise(el, y, mass, tol, generators(sym))
    y[np.abs(y) < 1e-10] = 0.0
    return sym, y


def generators(sym):
    """Generating operations of the point group in the orientation above."""
    z, x = np.array([0, 0, 1.0]), np.array([1.0, 0, 0])
    if sym == 'cs':
        return [mirror(z)]
    if sym == 'ci':
        return [-np.eye(3)]
    if sym == 'td':
        return [rot(z, math.pi), rot(x, math.pi), rot([1, 1, 1], 2 * math.pi / 3), mirror([1, -1, 0])]
    if sym == 'oh':
        return [rot(z, math.pi / 2), rot(x, math.pi / 2), rot([1, 1, 1], 2 * math.pi / 3), -np.eye(3)]
    if sym == 'ih':
        return [rot(z, 2 * math.pi / 5), rot(x, math.pi), ih_c3(), -np.eye(3)]
    n = int(sym[1])
    if sym[0] == 's':
        return [mirror(z) @ rot(z, 2 * math.pi / n)]
    g = [rot(z, 2 * math.pi / n)]
    if sym.endswith('d'):
        g = [mirror(z) @ rot(z, math.pi / n), mirror(x)]
    elif sym[0] == 'd':
        g.append(rot(x, math.pi))
    if sym.endswith('h'):
        g.append(mirror(z))
    if sym.endswith('v'):
        g.append(mirror(x))
    return g


def symmetrise(el, y, mass, tol, gens):
    """Averages the coordinates over the group the generators span (kept as they are if an operation does not fit)."""
    group, queue = np.eye(3)[None], [np.eye(3)]
    while queue:
        g = queue.pop(0)
        for h in gens:
            r = h @ g
            if np.abs(group - r).max(axis=(1, 2)).min() > 1e-6:
                group = np.concatenate([group, r[None]])
                queue.append(r)
    f = Finder(el, y, mass, 2 * tol)
    f.x = y
    acc = np.zeros_like(y)
    for g in group:
        p = f.perm(g)
        if p is None:
            return y
        for i, j in enumerate(p):
            acc[j] += g @ y[i]
    return acc / len(group)


def ih_c3():
    """The C3 operation of Ih in the yz plane, as the program builds it (rotation about the tilted y axis)."""
    d3, d5 = 1 / math.sqrt(3), 1 / math.sqrt(5)
    a = math.pi / 2 - math.asin(d3 * math.sqrt(2 * (1 - d5)))
    def rx(p):
        return np.array([[1, 0, 0], [0, math.cos(p), math.sin(p)], [0, -math.sin(p), math.cos(p)]])
    def ry(p):
        return np.array([[math.cos(p), 0, -math.sin(p)], [0, 1, 0], [math.sin(p), 0, math.cos(p)]])
    return rx(-a) @ ry(2 * math.pi / 3) @ rx(a)
