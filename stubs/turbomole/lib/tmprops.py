"""Property files of the stand-in package (imported by tmstub.py): grids, wave-function exports,
shieldings, densities of states, population blocks, COSMO surface and AIM critical points.

Not the real package: every value comes from a small model of the job's own molecule. The model
wave function is an extended-Hueckel-like minimal basis of one Gaussian per atomic orbital
(one core s per heavy atom, valence s and p, one s on hydrogen); its orbitals give the grids,
the density and the exported wave functions. Charges come from tmstub's electronegativity model.
"""
import math, os, re
import numpy as np

ANG = 0.52917721
# Slater exponents of the valence shell (rules of thumb) and valence ionisation energies (Hartree)
ZETA = {1: 1.24, 2: 1.69, 3: 0.65, 4: 0.98, 5: 1.30, 6: 1.625, 7: 1.95, 8: 2.275, 9: 2.60, 10: 2.88,
        11: 0.73, 12: 0.95, 13: 1.17, 14: 1.38, 15: 1.60, 16: 1.82, 17: 2.04, 18: 2.25}
VSIP_S = {1: -0.50, 2: -0.90, 3: -0.20, 4: -0.34, 5: -0.56, 6: -0.79, 7: -0.96, 8: -1.19, 9: -1.47, 10: -1.77,
          11: -0.19, 12: -0.28, 13: -0.46, 14: -0.63, 15: -0.69, 16: -0.73, 17: -0.96, 18: -1.1}
VSIP_P = {3: -0.13, 4: -0.22, 5: -0.31, 6: -0.42, 7: -0.49, 8: -0.54, 9: -0.66, 10: -0.79,
          11: -0.11, 12: -0.15, 13: -0.22, 14: -0.34, 15: -0.39, 16: -0.43, 17: -0.52, 18: -0.58}
RCOSMO = {1: 1.30, 6: 2.00, 7: 1.83, 8: 1.72, 9: 1.72, 15: 2.13, 16: 2.16, 17: 2.05, 35: 2.16}


# ---------------------------------------------------------------- model wave function
def aos(m):
    """Atomic orbitals: (atom, l-component 0=s 1..3=x,y,z, Gaussian exponent, diagonal energy)."""
    out = []
    for i, z in enumerate(int(v) for v in m.z):
        zeta = ZETA.get(z, 1.5)
        if z > 2:
            out.append((i, 0, 0.27 * (z - 0.3) ** 2, -0.5 * (z - 0.3) ** 2))
        a = 0.27 * zeta ** 2
        out.append((i, 0, a, VSIP_S.get(z, -0.5)))
        if z > 2:
            for c in (1, 2, 3):
                out.append((i, c, a, VSIP_P.get(z, -0.4)))
    return out


def _norm(a, c):
    return (2 * a / math.pi) ** 0.75 * (2 * math.sqrt(a) if c else 1.0)


def overlap(m, ao):
    n = len(ao)
    s = np.zeros((n, n))
    for k, (i, ci, a, _) in enumerate(ao):
        for l, (j, cj, b, _) in enumerate(ao):
            p = a + b
            A, B = m.x[i], m.x[j]
            P = (a * A + b * B) / p
            s0 = (math.pi / p) ** 1.5 * math.exp(-a * b / p * float((A - B) @ (A - B)))
            if ci == 0 and cj == 0:
                f = 1.0
            elif ci == 0:
                f = P[cj - 1] - B[cj - 1]
            elif cj == 0:
                f = P[ci - 1] - A[ci - 1]
            else:
                f = (P[ci - 1] - A[ci - 1]) * (P[cj - 1] - B[cj - 1]) + (0.5 / p if ci == cj else 0.0)
            s[k, l] = _norm(a, ci) * _norm(b, cj) * s0 * f
    return s


def wavefunction(m):
    """(orbital energies, coefficients [ao, mo], aos, electrons per orbital) of the model."""
    ao = aos(m)
    s = overlap(m, ao)
    hd = np.array([t[3] for t in ao])
    h = 1.75 * s * (hd[:, None] + hd[None, :]) / 2
    np.fill_diagonal(h, hd)
    w, v = np.linalg.eigh(s)
    x = v @ np.diag(1 / np.sqrt(np.maximum(w, 1e-8))) @ v.T
    e, c = np.linalg.eigh(x @ h @ x)
    c = x @ c
    na, nb = m.occupation()
    occ = np.zeros(len(e))
    for k in range(len(e)):
        occ[k] = min(1.0, max(0.0, na - k)) + min(1.0, max(0.0, nb - k))
    return e, c, ao, occ


def ao_values(m, ao, pts):
    out = np.empty((len(ao), len(pts)))
    for k, (i, c, a, _) in enumerate(ao):
        d = pts - m.x[i]
        g = _norm(a, c) * np.exp(-a * (d * d).sum(1))
        out[k] = g * d[:, c - 1] if c else g
    return out


def mo_index(k, nmo):
    """Model orbital for orbital number k (1-based) of the job; numbers past the model's count take its highest."""
    return min(k, nmo) - 1


# ---------------------------------------------------------------- grids
def box(m, quick):
    lo, hi = m.x.min(0) - 5.0, m.x.max(0) + 5.0
    step = 0.35 if quick else 0.2
    n = [int(math.ceil((h - l) / step)) + 1 for l, h in zip(lo, hi)]
    return lo, hi, n


def grid_points(lo, hi, n):
    ax = [np.linspace(lo[k], hi[k], n[k]) for k in range(3)]
    z, y, x = np.meshgrid(ax[2], ax[1], ax[0], indexing='ij')  # x fastest, then y, then z
    return np.stack([x.ravel(), y.ravel(), z.ravel()], 1)


def charges_at(m, q, pts, screen=None):
    """Potential of the point charges q (softened at the nuclei; screen: decay length in Bohr)."""
    pot = np.zeros(len(pts))
    for i in range(m.n):
        r = np.sqrt(((pts - m.x[i]) ** 2).sum(1) + 0.25)
        pot += q[i] / r * (np.exp(-r / screen) if screen else 1.0)
    return pot


def write_plt(path, typ, lo, hi, n, values, ncomp=1):
    """Binary grid file: int 3, type, nz, ny, nx; z, y, x bounds in Angstrom; float32 cells, x fastest."""
    with open(path, 'wb') as f:
        np.array([3, typ, n[2], n[1], n[0]], dtype=np.int32).tofile(f)
        (np.array([lo[2], hi[2], lo[1], hi[1], lo[0], hi[0]]) * ANG).astype(np.float32).tofile(f)
        np.asarray(values, dtype=np.float32).reshape(-1, ncomp).tofile(f)


def write_cube(path, m, title, lo, hi, n, values):
    sp = [(hi[k] - lo[k]) / (n[k] - 1) for k in range(3)]
    v = np.asarray(values).reshape(n[2], n[1], n[0]).transpose(2, 1, 0).ravel()  # z fastest
    with open(path, 'w') as f:
        f.write(' %s\n grid from the stand-in model density, Bohr\n' % title)
        f.write('%5d %12.6f %12.6f %12.6f\n' % (m.n, lo[0], lo[1], lo[2]))
        for k in range(3):
            f.write('%5d %12.6f %12.6f %12.6f\n' % (n[k], sp[k] if k == 0 else 0.0, sp[k] if k == 1 else 0.0, sp[k] if k == 2 else 0.0))
        for i in range(m.n):
            f.write('%5d %12.6f %12.6f %12.6f %12.6f\n' % (m.z[i], float(m.z[i]), *m.x[i]))
        for s in range(0, len(v), 6):
            f.write(''.join(' %12.5E' % t for t in v[s:s + 6]) + '\n')


def indices(text):
    out = []
    for part in re.split(r'[,\s]+', text.strip()):
        if re.match(r'^\d+-\d+$', part):
            a, b = map(int, part.split('-'))
            out += list(range(a, b + 1))
        elif part.isdigit():
            out.append(int(part))
    return out


def pointval(m, tm):
    """Writes the grid files the $pointval group asks for; returns the names written."""
    g = tm.group(m.ctl or '', 'pointval')
    if g is None:
        return []
    words = (g[1] + ' ' + ' '.join(g[2])).split()
    if any(w.startswith('geo=') for w in words):  # values at given points, not on a grid
        return []
    fmt = ([w.split('=')[1] for w in words if w.startswith('fmt=')] or ['plt'])[-1]
    quick = 'quick' in words
    uhf = tm.group(m.ctl or '', 'uhf') is not None
    lo, hi, n = box(m, quick)
    pts = grid_points(lo, hi, n)
    e, c, ao, occ = wavefunction(m)
    phi = ao_values(m, ao, pts)
    b, _ = tm.topology(m)
    q = tm.charges(m, b)
    written = []
    ext = '.' + fmt if fmt in ('plv', 'plt') else '.plt'

    def dens_on(p):
        ph = ao_values(m, ao, p)
        return ((c.T @ ph) ** 2 * occ[:, None]).sum(0)

    def grad(f, p, h=0.05):
        return np.stack([(f(p + h * u) - f(p - h * u)) / (2 * h) for u in np.eye(3)], 1)

    def out(stem, typ, vals, ncomp=1):
        if fmt == 'cub':
            write_cube(stem + '.cub', m, stem, lo, hi, n, vals if ncomp == 1 else vals[:, -1])
            written.append(stem + '.cub')
        elif fmt == 'dtx':
            write_dtx(stem + '.dtx', typ, lo, hi, n, vals, ncomp)
            written.append(stem + '.dtx')
        else:
            write_plt(stem + ext, typ, lo, hi, n, vals, ncomp)
            written.append(stem + ext)

    def vec(g):
        return np.concatenate([g[:, ::-1], np.linalg.norm(g, axis=1)[:, None]], 1)  # z, y, x, size

    rho = None
    if 'mo' in words:
        k = words.index('mo')
        nums = indices(words[k + 1]) if k + 1 < len(words) else []
        for sp, k in picked(m, tm, nums):
            psi = c[:, mo_index(k + 1, len(e))] @ phi
            out('%da' % (k + 1) + ('_' + sp[0] if uhf else ''), 900, psi)
    if 'dens' in words or fmt == 'cub' and not any(w in words for w in ('mo', 'pot', 'fld', 'elf', 'tau', 'laplac')):
        rho = ((c.T @ phi) ** 2 * occ[:, None]).sum(0)
        out('td', 100, rho)
        if uhf:
            na, nb = m.occupation()
            ks = [k for k in range(len(e)) if nb <= k < na]
            out('sd', 200, sum((c[:, k] @ phi) ** 2 for k in ks) if ks else np.zeros(len(pts)))
    if any(w in words for w in ('1st', '2nd', 'laplac', 'tau', 'elf')):
        rho = ((c.T @ phi) ** 2 * occ[:, None]).sum(0) if rho is None else rho
        gr = grad(dens_on, pts)
        if '1st' in words:
            out('t1', 102, vec(gr), 4)
        lap = sum((dens_on(pts + 0.05 * u) + dens_on(pts - 0.05 * u) - 2 * rho) / 0.0025 for u in np.eye(3))
        if '2nd' in words:
            d2 = np.stack([(dens_on(pts + 0.05 * u) + dens_on(pts - 0.05 * u) - 2 * rho) / 0.0025 for u in np.eye(3)], 1)
            out('t2', 103, vec(d2), 4)
        if 'laplac' in words:
            out('tl', 104, lap)
        tau = 0.5 * sum(occ[k] * (grad(lambda p, k=k: c[:, k] @ ao_values(m, ao, p), pts) ** 2).sum(1)
                        for k in range(len(e)) if occ[k] > 0)
        if 'tau' in words:
            out('tt', 105, tau)
        if 'elf' in words:
            dd = np.maximum(tau - (gr ** 2).sum(1) / (8 * np.maximum(rho, 1e-12)), 0)
            dh = 0.3 * (3 * math.pi ** 2) ** (2 / 3.) * np.maximum(rho, 1e-12) ** (5 / 3.)
            out('te', 106, 1 / (1 + (dd / dh) ** 2))
    if any(w in words for w in ('pot', 'fld', 'fldgrd')):
        pot = lambda p: charges_at(m, q, p)
        if 'pot' in words:
            out('tp', 111, pot(pts))
        if 'fld' in words:
            out('tf', 112, vec(-grad(pot, pts)), 4)
        if 'fldgrd' in words:
            d2 = np.stack([(pot(pts + 0.05 * u) + pot(pts - 0.05 * u) - 2 * pot(pts)) / 0.0025 for u in np.eye(3)], 1)
            out('tg', 113, vec(d2), 4)
    return written


# ---------------------------------------------------------------- exports
def write_wfn(path, m, e, c, ao, occ, energy):
    nmo = int((occ > 0).sum())
    el = [s.upper() for s in m.el]
    with open(path, 'w') as f:
        f.write(' wave function of the stand-in model (minimal Gaussian basis)\n')
        f.write('GAUSSIAN %14d MOL ORBITALS %6d PRIMITIVES %8d NUCLEI\n' % (nmo, len(ao), m.n))
        for i in range(m.n):
            f.write('  %-2s%4d    (CENTRE%3d) %12.8f%12.8f%12.8f  CHARGE =%5.1f\n' % (el[i], i + 1, i + 1, *m.x[i], float(m.z[i])))
        for head, vals, per, fmt in (('CENTRE ASSIGNMENTS  ', [t[0] + 1 for t in ao], 20, '%3d'),
                                     ('TYPE ASSIGNMENTS    ', [t[1] + 1 for t in ao], 20, '%3d'),
                                     ('EXPONENTS ', [t[2] for t in ao], 5, ' %13.7E')):
            for s in range(0, len(vals), per):
                f.write(head + ''.join((fmt % v).replace('E', 'D') for v in vals[s:s + per]) + '\n')
        for k in range(nmo):
            f.write('MO%5d     MO 0.0        OCC NO = %12.7f  ORB. ENERGY = %12.6f\n' % (k + 1, occ[k], e[k]))
            cf = [c[a, k] * _norm(ao[a][2], ao[a][1]) for a in range(len(ao))]
            for s in range(0, len(cf), 5):
                f.write(''.join(('%16.8E' % v).replace('E', 'D') for v in cf[s:s + 5]) + '\n')
        f.write('END DATA\n THE SCF ENERGY = %20.12f THE VIRIAL(-V/T)= %12.8f\n' % (energy, 2.0))


def write_aomix(path, m, e, c, ao, occ, energy):
    lab = {0: 's', 1: 'px', 2: 'py', 3: 'pz'}
    with open(path, 'w') as f:
        f.write('[AOMix Format]\n[SCF Energy / Hartree]  %18.10f\n[Atoms] AU\n' % energy)
        for i in range(m.n):
            f.write('%-2s %4d %3d %16.10f %16.10f %16.10f\n' % (m.el[i].capitalize(), i + 1, m.z[i], *m.x[i]))
        f.write('[MO]\n')
        for k in range(len(e)):
            f.write(' Sym=      %da\n Ene= %14.6f\n Spin= Alpha\n Occup= %8.6f\n' % (k + 1, e[k], occ[k]))
            for a, (i, cc, ex, _) in enumerate(ao):
                f.write('%6d %4d %-2s %-3s %14.8f\n' % (a + 1, i + 1, m.el[i].capitalize(), lab[cc], c[a, k]))


# ---------------------------------------------------------------- shieldings, DOS, populations
def shieldings(m, q):
    base = {1: 31.0, 6: 185.0, 7: 250.0, 8: 320.0, 9: 410.0}
    return [(base.get(int(m.z[k]), 10.0 * m.z[k] ** 1.5) - 60.0 * q[k] * (1 if m.z[k] == 1 else 3), abs(q[k]) * 40)
            for k in range(m.n)]


def write_shielding(path, m, q):
    with open(path, 'w') as f:
        f.write('$nmr shielding constants (stand-in point-charge model)\n')
        f.write('   NO. TYPE  MULT.  ISOTROPIC  ANISOTROPIC   dia        para\n')
        for k, (s, a) in enumerate(shieldings(m, q)):
            f.write('  %4d  %-2s    %2d  %10.4f  %10.4f  %10.4f  %10.4f\n' % (k + 1, m.el[k], 1, s, a, s + 20, -20.0))
        f.write('$end\n')


def write_dos(m, tm, words):
    """dos file: header, then energy (Hartree), total, s, p, d and the integrated total per line,
    Gaussian-broadened over the orbitals $pop lists after mo (all occupied ones without a list)."""
    e, c, ao, occ = wavefunction(m)
    s = overlap(m, ao)
    width = float(([w.split('=')[1] for w in words if w.startswith('width=')] or ['0.01'])[-1])
    npt = int(([w.split('=')[1] for w in words if w.startswith('points=')] or ['400'])[-1])
    e = np.array(tm.orbitals(m)[0][:len(e)])  # peaks at the orbital energies of the job's mos
    sel = indices(words[words.index('mo') + 1]) if 'mo' in words and words.index('mo') + 1 < len(words) else []
    ks = [k for _, k in picked(m, tm, sel) if 0 <= k < len(e)] or [k for k in range(len(e)) if occ[k] > 0]
    smask = np.array([t[1] == 0 for t in ao])
    ps = np.array([float((c[smask, k] * (s[smask] @ c[:, k])).sum()) for k in range(len(e))])
    x = np.linspace(min(e[ks]) - 10 * width, max(e[ks]) + 10 * width, npt)
    gs = {k: occ[k] * np.exp(-((x - e[k]) / width) ** 2) / (width * math.sqrt(math.pi)) for k in ks}
    tot = sum(gs.values())
    ss = sum(g * ps[k] for k, g in gs.items())
    integ = np.cumsum(tot) * (x[1] - x[0])
    with open('dos', 'w') as f:
        f.write('#  energy/Eh   total        s            p            d       integrated (stand-in model)\n')
        for k in range(npt):
            f.write('%12.6f %12.6f %12.6f %12.6f %12.6f %12.6f\n' % (x[k], tot[k], ss[k], tot[k] - ss[k], 0.0, integ[k]))
    return 'dos'


def pop_block(kind, m, tm):
    """Text of one population block as the analysis would print it."""
    b, _ = tm.topology(m)
    q = tm.charges(m, b)
    scale = {'mulliken': 1.0, 'loewdin': 0.65, 'nbo': 1.35, 'paboon': 0.8}.get(kind, 1.0)
    q = q * scale
    heads = {'mulliken': 'MULLIKEN POPULATION ANALYSIS (CAO-BASIS)', 'loewdin': 'LOEWDIN POPULATION ANALYSIS (CAO-BASIS)',
             'nbo': 'NATURAL POPULATION ANALYSIS (AO-BASIS)', 'wiberg': 'WIBERG BOND INDICES (CAO-BASIS)',
             'paboon': 'Population Analysis Based On Occupation Numbers (PABOON)'}
    out = ['', '  ' + heads[kind], '']
    if kind == 'wiberg':
        out.append('   Number of electrons:  %d' % int(m.z.sum()))
        for i, j in b:
            out.append('   %3d %3d   %8.4f' % (i + 1, j + 1, 1.0 - abs(q[i] - q[j]) / 2))
    elif kind == 'paboon':
        out += ['    atom |   charge      n(s)      n(p)      n(d)', '   ------------------------------------------']
        for k in range(m.n):
            out.append('   %3d %-2s | %9.5f   %7.5f   %7.5f   %7.5f' % (k + 1, m.el[k], q[k], min(2.0, m.z[k] - q[k]), max(0.0, m.z[k] - q[k] - 2), 0.0))
        out += ['', '   TWO center shared electron numbers ge 0.1000E-01 :', '']
        for i, j in b:
            out += ['     atom %3d %-2s  atom %3d %-2s    %8.4f' % (i + 1, m.el[i], j + 1, m.el[j], 2.0 - abs(q[i] - q[j])), '']
    else:
        out.append('    atom      charge      n(s)      n(p)      n(d)')
        for k in range(m.n):
            out.append('   %3d %-2s   %9.5f   %7.5f   %7.5f   %7.5f' % (k + 1, m.el[k], q[k], min(2.0, m.z[k] - q[k]), max(0.0, m.z[k] - q[k] - 2), 0.0))
    return '\n'.join(out) + '\n'


def esp_block(m, tm, kollman):
    b, _ = tm.topology(m)
    q = tm.charges(m, b) * (1.1 if kollman else 1.05)
    out = ['', '  charges resulting from fit:', '    atom  radius/au   charge']
    for k in range(m.n):
        out.append('   %3d %-2s %9.4f %10.5f' % (k + 1, m.el[k], RCOSMO.get(int(m.z[k]), 2.0) / ANG, q[k]))
    return '\n'.join(out) + '\n'


def property_blocks(m, tm):
    """Blocks an SCF run prints for the analyses its control asks for ($pop ..., $esp_fit)."""
    ctl = m.ctl or ''
    text = ''
    g = tm.group(ctl, 'pop')
    if g is not None:
        words = (g[1] + ' ' + ' '.join(g[2])).split()
        kinds = [w for w in ('mulliken', 'loewdin', 'nbo', 'paboon', 'wiberg') if w in words]
        if not kinds and 'dos' not in words:
            kinds = ['mulliken']
        for k in kinds:
            text += pop_block(k, m, tm)
    for l in ctl.splitlines():
        if l.startswith('$esp_fit'):
            text += esp_block(m, tm, 'kollman' in l)
    return text


# ---------------------------------------------------------------- COSMO
def cosmo(m, tm, energy):
    """Surface segments on the atom spheres not buried in a neighbour, screening charges of a
    conductor around the model's point charges; writes the cosmo file and returns its energy lines."""
    ctl = m.ctl or ''
    g = tm.group(ctl, 'cosmo')
    eps = 'infinity'
    for l in (g[2] if g else []):
        if 'epsilon' in l:
            eps = l.split('=')[-1].strip()
    f_eps = 1.0 if eps == 'infinity' else (float(eps) - 1) / (float(eps) + 0.5)
    b, _ = tm.topology(m)
    q = tm.charges(m, b)
    rad = np.array([RCOSMO.get(int(z), 2.0) * 1.0 for z in m.z]) / ANG
    segs = []
    for i in range(m.n):
        npt = max(12, int(4 * math.pi * rad[i] ** 2 / 0.9))
        k = np.arange(npt) + 0.5
        th, ph = np.arccos(1 - 2 * k / npt), math.pi * (1 + 5 ** 0.5) * k
        u = np.stack([np.cos(ph) * np.sin(th), np.sin(ph) * np.sin(th), np.cos(th)], 1)
        p = m.x[i] + rad[i] * u
        keep = np.ones(npt, bool)
        for j in range(m.n):
            if j != i:
                keep &= ((p - m.x[j]) ** 2).sum(1) > rad[j] ** 2
        area = 4 * math.pi * rad[i] ** 2 / npt
        for pt in p[keep]:
            segs.append((i, pt, area))
    pts = np.array([s[1] for s in segs])
    phi = charges_at(m, q, pts, 2.0)  # screened, so each segment mainly feels the charge of its own atom
    area = np.array([s[2] for s in segs])
    na, nb = m.occupation()
    charge = round(float(m.z.sum()) - na - nb)
    # conductor: screening charge against the potential of the point charges, its sum cancelling the solute charge
    qs = -0.35 * f_eps * phi * area
    qs = qs - area / area.sum() * (qs.sum() + charge * f_eps)
    ediel = 0.5 * float((qs * phi).sum())
    ecorr = 0.02 * ediel
    name = tm.file_of(ctl, 'cosmo_out', 'out.cosmo')
    with open(name, 'w') as f:
        f.write('$info\nprog.: stand-in ; model surface and screening charges from point charges\n')
        f.write('$cosmo\n  epsilon=%s\n  rsolv= 1.30\n' % eps)
        f.write('$cosmo_data\n  fepsi=%12.8f\n  nps=%8d\n  npspher=%8d\n  area=%12.2f\n' % (f_eps, len(segs), len(segs), area.sum() * ANG ** 2))
        f.write('$coord_rad\n#atom   x                  y                  z             element  radius [A]\n')
        for i in range(m.n):
            f.write('%4d %18.14f %18.14f %18.14f  %-2s %9.5f\n' % (i + 1, *m.x[i], m.el[i], rad[i] * ANG))
        f.write('$coord_car\n!BIOSYM archive 3\nPBC=OFF\ncoordinates from the stand-in surface\n!DATE\n')
        for i in range(m.n):
            f.write('%-5s %14.9f %14.9f %14.9f COSM 1      %-2s     %-2s  %6.3f\n' % (m.el[i] + str(i + 1), *(m.x[i] * ANG), m.el[i], m.el[i], 0.0))
        f.write('end\nend\n')
        f.write('$screening_charge\n  cosmo      = %12.6f\n  correction = %12.6f\n  total      = %12.6f\n' % (qs.sum(), 0.0, qs.sum()))
        f.write('$cosmo_energy\n  Total energy [a.u.]            = %18.10f\n' % (energy + ediel))
        f.write('  Total energy + OC corr. [a.u.] = %18.10f\n' % (energy + ediel + ecorr))
        f.write('  Dielectric energy [a.u.]       = %18.10f\n  Diel. energy + OC corr. [a.u.] = %18.10f\n' % (ediel, ediel + ecorr))
        f.write('$segment_information\n# n  atom   position (X, Y, Z) [au]   charge [e]  area [A**2]  charge/area [e/A**2]  potential\n')
        for k, (i, pt, a) in enumerate(segs):
            aa = a * ANG ** 2
            f.write('%5d %4d %15.9f %15.9f %15.9f %15.9f %12.9f %15.9f %15.9f\n' % (k + 1, i + 1, *pt, qs[k], aa, qs[k] / aa, phi[k]))
    lines = ['', '  COSMO (stand-in) : surface of %d segments, %d atoms' % (len(segs), m.n),
             '     Total energy + OC corr. = %18.10f' % (energy + ediel + ecorr),
             '     Total energy            = %18.10f' % (energy + ediel),
             '     Diel. energy + OC corr. = %18.10f' % (ediel + ecorr),
             '     Dielectric energy       = %18.10f' % ediel, '']
    return '\n'.join(lines), name


# ---------------------------------------------------------------- AIM
def molgraph(m, tm):
    """Critical points of the model density: nuclei, and between bonded atoms the density minimum
    along the bond with its Hessian; straight paths to both atoms."""
    e, c, ao, occ = wavefunction(m)

    def rho(p):
        p = np.atleast_2d(p)
        return ((c.T @ ao_values(m, ao, p)) ** 2 * occ[:, None]).sum(0)

    def props(p):
        h = 0.02
        r0 = float(rho(p)[0])
        H = np.zeros((3, 3))
        for a in range(3):
            for b2 in range(3):
                ea, eb = np.eye(3)[a] * h, np.eye(3)[b2] * h
                H[a, b2] = float(rho(p + ea + eb)[0] - rho(p + ea - eb)[0] - rho(p - ea + eb)[0] + rho(p - ea - eb)[0]) / (4 * h * h)
        ev = np.linalg.eigvalsh(H)
        gk = 0.3 * (3 * math.pi ** 2) ** (2 / 3.) * r0 ** (5 / 3.)
        lap = float(ev.sum())
        return r0, ev, lap, gk

    b, _ = tm.topology(m)
    lines = ['# critical points of the stand-in model density in Bohr', '$molgraph']
    report = []
    for i in range(m.n):
        r0, ev, lap, gk = props(m.x[i])
        lines += ['acp %d' % (i + 1), '  coords: %19.8E %19.8E %19.8E' % tuple(m.x[i]),
                  '  density: %12.4E' % r0]
        report.append('   acp %4d  %-2s %14.8f %14.8f %14.8f   rho=%10.4E' % (i + 1, m.el[i], *m.x[i], r0))
    for i, j in b:
        t = np.linspace(0.15, 0.85, 57)
        line = m.x[i][None, :] + t[:, None] * (m.x[j] - m.x[i])[None, :]
        p = line[int(np.argmin(rho(line)))]
        r0, ev, lap, gk = props(p)
        kd = (gk - lap / 4) / max(r0, 1e-12)
        lines += ['bcp', '  coords: %19.8E %19.8E %19.8E' % tuple(p), '  eigvals: %15.6E %15.6E %15.6E' % tuple(ev),
                  '  Genergy: %12.4E' % gk, '  density: %12.4E' % r0, '  laplace: %12.4E' % lap,
                  '  G/D: %14.7f' % (gk / max(r0, 1e-12)), '  K/D: %14.7f' % kd]
        for no, end in ((1, m.x[i]), (2, m.x[j])):
            mid = [p + s * (end - p) for s in (0.25, 0.5, 0.75)]
            lines.append('  path: %d len: %d' % (no, len(mid)))
            lines += ['   %19.8E %19.8E %19.8E' % tuple(v) for v in mid]
            lines.append('  pathend: %19.8E %19.8E %19.8E' % tuple(end))
        report.append('   bcp %4d %4d %14.8f %14.8f %14.8f   rho=%10.4E  lap=%10.4E' % (i + 1, j + 1, *p, r0, lap))
    lines.append('$end')
    with open('molgraph', 'w') as f:
        f.write('\n'.join(lines) + '\n')
    return report


# ---------------------------------------------------------------- UHF DOS, dtx grids, CC2 states, polarizability
def job_eigenvalues(path):
    """Orbital energies of an orbital file of the job (mos, alpha, beta), in file order."""
    try:
        with open(path) as f:
            return [float(v.replace('D', 'E')) for v in re.findall(r'eigenvalue=\s*(\S+)', f.read())]
    except OSError:
        return []


def picked(m, tm, nums):
    """(spin, orbital index) of each orbital number that TmoleX writes ($pointval mo, $pop mo): with
    $uhf the place among the job's alpha orbitals, then beta orbitals, sorted by energy as TmoleX
    sorts them (orbitals of equal energy in reverse order); else, and past that list, the number
    of the orbital itself."""
    order = []
    if tm.group(m.ctl or '', 'uhf') is not None:
        ev = [(v, sp, k) for sp in ('alpha', 'beta') for k, v in enumerate(job_eigenvalues(tm.file_of(m.ctl, 'uhfmo_' + sp, sp)))]
        order = [(sp, k) for v, sp, k in sorted(ev[::-1], key=lambda t: t[0])]
    return [order[n - 1] if 0 < n <= len(order) else ('alpha', n - 1) for n in nums]


def write_dos_spins(m, tm, words):
    """UHF: dos_alpha and dos_beta from the alpha and beta orbitals of the job with their own
    occupations, dos_a+b their sum and dos_a-b their difference; columns as in write_dos."""
    e, c, ao, _ = wavefunction(m)
    s = overlap(m, ao)
    width = float(([w.split('=')[1] for w in words if w.startswith('width=')] or ['0.01'])[-1])
    npt = int(([w.split('=')[1] for w in words if w.startswith('points=')] or ['400'])[-1])
    smask = np.array([t[1] == 0 for t in ao])
    ps = np.array([float((c[smask, k] * (s[smask] @ c[:, k])).sum()) for k in range(len(e))])
    na, nb = m.occupation()
    ev, occ = {}, {}
    for spin, n in (('alpha', na), ('beta', nb)):
        v = job_eigenvalues(tm.file_of(m.ctl or '', 'uhfmo_' + spin, spin))
        ev[spin] = np.array(v[:len(e)] if len(v) >= len(e) else tm.orbitals(m)[0][:len(e)])
        occ[spin] = np.array([min(1.0, max(0.0, n - k)) for k in range(len(e))])
    sel = indices(words[words.index('mo') + 1]) if 'mo' in words and words.index('mo') + 1 < len(words) else []
    asked = [(sp, k) for sp, k in picked(m, tm, sel) if 0 <= k < len(e)]
    ks = {sp: [k for s2, k in asked if s2 == sp] if asked else [k for k in range(len(e)) if occ['alpha'][k] + occ['beta'][k] > 0]
          for sp in ev}
    lo = min(min(ev[sp][ks[sp]]) for sp in ev if ks[sp]) - 10 * width
    x = np.linspace(lo, max(max(ev[sp][ks[sp]]) for sp in ev if ks[sp]) + 10 * width, npt)
    cols = {}
    for sp in ev:
        gs = {k: occ[sp][k] * np.exp(-((x - ev[sp][k]) / width) ** 2) / (width * math.sqrt(math.pi)) for k in ks[sp]}
        cols[sp] = (sum(gs.values(), np.zeros(npt)), sum((g * ps[k] for k, g in gs.items()), np.zeros(npt)))
    cols['a+b'] = tuple(a + b for a, b in zip(cols['alpha'], cols['beta']))
    cols['a-b'] = tuple(a - b for a, b in zip(cols['alpha'], cols['beta']))
    for sp, (tot, ss) in cols.items():
        integ = np.cumsum(tot) * (x[1] - x[0])
        with open('dos_' + sp, 'w') as f:
            f.write('#  energy/Eh   total        s            p            d       integrated (%s, stand-in model)\n' % sp)
            for k in range(npt):
                f.write('%12.6f %12.6f %12.6f %12.6f %12.6f %12.6f\n' % (x[k], tot[k], ss[k], tot[k] - ss[k], 0.0, integ[k]))
    return ['dos_' + sp for sp in cols]


def write_dtx(path, typ, lo, hi, n, values, ncomp=1):
    """Text grid file: start, delta and points of the x, y and z axes (Bohr), the title line with
    the type code, then one line per point, x fastest: x y z and the value (vectors: the z, y and
    x components and the size, as in the binary file)."""
    sp = [(hi[k] - lo[k]) / (n[k] - 1) for k in range(3)]
    with open(path, 'w') as f:
        f.write(' plot data of the stand-in model\n')
        for k in range(3):
            f.write(' grid%d  start %14.8f  delta %14.8f  points %6d\n' % (k + 1, lo[k], sp[k], n[k]))
        f.write(' title for this grid %6d\n' % typ)
        f.write(' cartesian coordinates (bohr) and values\n')
        np.savetxt(f, np.hstack([grid_points(lo, hi, n), np.asarray(values, dtype=float).reshape(-1, ncomp)]), fmt='%13.6E')


def cc2_states(m, tm):
    """Excited states asked for by the lines of $excitations (irrep=.. [multiplicity=3] nexc=N):
    each line takes the next N single excitations of the model, lowest first. Energy: 0.8 times the
    orbital energy difference of the job's orbitals, raised (singlets) or lowered (triplets) by an
    exchange-like overlap term of the model orbitals; transition dipole and magnetic moment from
    the model orbitals on a grid. Returns (irrep, multiplicity, energy/Eh, oscillator strength,
    rotatory strength/10**-40 cgs, occupied, virtual)."""
    g = tm.group(m.ctl or '', 'excitations')
    req = []
    for l in (g[2] if g else []):
        ir, nx = re.search(r'irrep=(\S+)', l), re.search(r'nexc=(\d+)', l)
        if ir and nx:
            mt = re.search(r'multiplicity=(\d+)', l)
            req.append((ir.group(1), int(mt.group(1)) if mt else 1, int(nx.group(1))))
    if not req:
        return []
    eps = tm.orbitals(m)[0]
    e, c, ao, occ = wavefunction(m)
    lo, hi, n = box(m, False)
    dv = np.prod([(hi[k] - lo[k]) / (n[k] - 1) for k in range(3)])
    ho = int(math.ceil(m.occupation()[0]))
    nv = len(e) - ho
    kk, mu, rxd = np.zeros((ho, nv)), np.zeros((ho, nv, 3)), np.zeros((ho, nv, 3))
    allp = grid_points(lo, hi, n)
    for s0 in range(0, len(allp), 20000):  # integrals on the grid, a slice of points at a time
        pts = allp[s0:s0 + 20000]
        r0 = pts - (m.z[:, None] * m.x).sum(0) / m.z.sum()  # moments about the centre of nuclear charge
        psi = c.T @ ao_values(m, ao, pts)
        dpsi = [(c[:, :ho].T @ (ao_values(m, ao, pts + 0.05 * u) - ao_values(m, ao, pts - 0.05 * u))) / 0.1 for u in np.eye(3)]
        po, pv = psi[:ho], psi[ho:]
        kk += (po ** 2) @ (pv ** 2).T * dv
        for q in range(3):
            mu[:, :, q] += (po * r0[:, q]) @ pv.T * dv
            rxd[:, :, q] += (r0[:, (q + 1) % 3] * dpsi[(q + 2) % 3] - r0[:, (q + 2) % 3] * dpsi[(q + 1) % 3]) @ pv.T * dv
    pairs = [(0.8 * (eps[min(ho + a, len(eps) - 1)] - eps[i]), float(kk[i, a]), mu[i, a], float(mu[i, a] @ rxd[i, a]), i, ho + a)
             for i in range(ho) for a in range(nv)]
    states, used = [], {1: 0, 3: 0}
    for ir, mult, nexc in req:
        ws = sorted(((p[0] + p[1] if mult == 1 else p[0] - p[1], p) for p in pairs), key=lambda t: t[0])
        for w, (de, k, mu, r, i, a) in ws[used.get(mult, 0):used.get(mult, 0) + nexc]:
            f = 2 / 3. * w * float(mu @ mu) if mult == 1 else 0.0
            states.append((ir, mult, w, f, 471.44 * r if mult == 1 else 0.0, i, a))
        used[mult] = used.get(mult, 0) + nexc
    return states


# atomic polarizabilities (Angstrom**3) of a Thole-type damped point-dipole model
POL_ATOM = {1: 0.514, 6: 1.405, 7: 1.105, 8: 0.862, 9: 0.44, 16: 2.9, 17: 2.4}


def polarizability(m):
    """Static dipole polarizability tensor (a.u.) of the molecule: interacting atomic point
    dipoles with interactions damped by 1 - exp(-a u**3), a = 0.39, from the job's geometry."""
    al = np.array([POL_ATOM.get(int(z), 1.0) for z in m.z])
    x = m.x * ANG
    b = np.zeros((3 * m.n, 3 * m.n))
    for i in range(m.n):
        b[3 * i:3 * i + 3, 3 * i:3 * i + 3] = np.eye(3) / al[i]
        for j in range(m.n):
            if i != j:
                d = x[i] - x[j]
                r = float(np.linalg.norm(d))
                u3 = 0.39 * r ** 3 / math.sqrt(al[i] * al[j])
                l3, l5 = 1 - math.exp(-u3), 1 - (1 + u3) * math.exp(-u3)
                b[3 * i:3 * i + 3, 3 * j:3 * j + 3] = l3 * np.eye(3) / r ** 3 - 3 * l5 * np.outer(d, d) / r ** 5
    inv = np.linalg.inv(b)
    return sum(inv[3 * i:3 * i + 3, 3 * j:3 * j + 3] for i in range(m.n) for j in range(m.n)) / ANG ** 3
