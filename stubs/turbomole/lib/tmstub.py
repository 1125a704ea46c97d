#!/usr/bin/env python3
"""Stand-in for the programs of the quantum-chemistry package that TmoleX drives (TURBODIR tree).

Not the real package: every program here reads the job's own input (control, coord, basis,
mos) and writes the files TmoleX reads, with values from a simple model of the molecule:
atomic reference energies, Morse bonds and harmonic angles between atoms closer than their
covalent radii, point charges from electronegativities and the true nuclear repulsion.
Called as: tmstub.py <program> [args]  (the files in bin/<sysname> and scripts/ do that).
"""
import math, os, re, sys
os.environ.setdefault('OPENBLAS_NUM_THREADS', '1')
import numpy as np
import tmprops

SYM = ['q', 'h', 'he', 'li', 'be', 'b', 'c', 'n', 'o', 'f', 'ne', 'na', 'mg', 'al', 'si', 'p', 's', 'cl', 'ar']
MASS = [0, 1.008, 4.003, 6.94, 9.012, 10.81, 12.011, 14.007, 15.999, 18.998, 20.18, 22.99, 24.305, 26.98, 28.085, 30.974, 32.06, 35.45, 39.95]
RCOV = [0, 0.31, 0.28, 1.28, 0.96, 0.84, 0.76, 0.71, 0.66, 0.57, 0.58, 1.66, 1.41, 1.21, 1.11, 1.07, 1.05, 1.02, 1.06]
CHI = [0, 2.2, 0, 0.98, 1.57, 2.04, 2.55, 3.04, 3.44, 3.98, 0, 0.93, 1.31, 1.61, 1.9, 2.19, 2.58, 3.16, 0]
EATOM = [0, -0.5, -2.8617, -7.4327, -14.573, -24.529, -37.6886, -54.4009, -74.8094, -99.4093, -128.547,
         -161.859, -199.615, -241.877, -288.854, -340.719, -397.505, -459.482, -526.817]
ANG = 0.52917721  # Bohr in Angstrom
HART_CM = 219474.63
BETA_UP = 0.01  # with $uhf the beta orbitals lie this much (Hartree) above the alpha ones
BIN = 'x86_64-unknown-linux-gnu'
# Beyond argon the basis library (basen/) holds iodine alone: the tables run on to it (Z = 53),
# the elements between standing in with argon's values.
for _t, _v in ((SYM, 'i'), (MASS, 126.904), (RCOV, 1.39), (CHI, 2.66), (EATOM, -6918.0)):
    _t.extend([None if _t is SYM else _t[18]] * (53 - len(_t)) + [_v])


def z_of(el):
    el = el.lower()
    return SYM.index(el) if el in SYM else 6


# ---------------------------------------------------------------- files
def groups(text):
    """Data groups of a control-type file as ordered list of [name, headerrest, body lines]."""
    out = []
    for line in text.splitlines():
        if line.startswith('$'):
            head = line[1:].rstrip()
            name = head
            for n in KNOWN:
                if head == n or head.startswith(n + ' '):
                    name = n
                    break
            else:
                name = head.split()[0] if head.split() else ''
            out.append([name, head[len(name):].strip(), []])
        elif out:
            out[-1][2].append(line)
    return out


KNOWN = ['last step', 'closed shells', 'alpha shells', 'beta shells', 'dipole from dscf', 'dipole from ridft',
         'vibrational spectrum', 'vibrational normal modes', 'vibrational reduced masses', 'hessian (projected)',
         'user-defined bonds', 'nmr rhf shielding constants', 'nmr dft shielding constants', 'actual step',
         'electronic polarizability']


def read(path):
    try:
        with open(path) as f:
            return f.read()
    except OSError:
        return None


def group(text, name):
    for g in groups(text or ''):
        if g[0] == name:
            return g
    return None


def set_group(path, name, head='', body=()):
    """Replaces or adds $name in the file, keeping every other group and $end last."""
    gs = [g for g in groups(read(path) or '') if g[0] != 'end']
    pos = [k for k, g in enumerate(gs) if g[0] == name]
    gs = [g for g in gs if g[0] != name]
    gs.insert(pos[0] if pos else len(gs), [name, head, list(body)])
    with open(path, 'w') as f:
        for g in gs:
            f.write('$' + g[0] + ((' ' + g[1]) if g[1] else '') + '\n')
            for l in g[2]:
                f.write(l + '\n')
        f.write('$end\n')


def del_groups(path, names):
    """Removes the groups of names from the file."""
    gs = [g for g in groups(read(path) or '') if g[0] not in names and g[0] != 'end']
    with open(path, 'w') as f:
        for g in gs:
            f.write('$' + g[0] + ((' ' + g[1]) if g[1] else '') + '\n' + ''.join(l + '\n' for l in g[2]))
        f.write('$end\n')


def file_of(ctl, name, default):
    g = group(ctl, name)
    if g and 'file=' in g[1].replace(' ', ''):
        return g[1].replace(' ', '').split('file=')[1].split()[0]
    return default


def ecp_cores(m):
    """Core electrons each atom's ECP replaces: ncore of the element's entry in the $ecp group of
    the file that control's $ecp names (the entry $atoms gives the atom, else the element's first)."""
    if not m.ctl or group(m.ctl, 'ecp') is None:
        return np.zeros(m.n, dtype=int)
    g = group(read(os.path.join(m.dir, file_of(m.ctl, 'ecp', 'basis'))) or '', 'ecp')
    ncore, cur = {}, None
    for l in (g[2] if g else []):
        if re.match(r'^[a-z]{1,2} \S', l):
            cur = ' '.join(l.split())
        elif cur and 'ncore' in l:
            ncore[cur] = int(re.search(r'ncore\s*=\s*(\d+)', l).group(1))
            cur = None
    own, idx = {}, []
    for l in (group(m.ctl, 'atoms') or ['', '', []])[2]:
        body = l.split('\\')[0].strip()
        mt = re.match(r'^([a-z]{1,2})\s+([\d,\-\s]+)$', body)
        if mt:
            idx = [i for p in mt.group(2).replace(' ', '').split(',') if p
                   for i in range(int(p.partition('-')[0]) - 1, int(p.partition('-')[2] or p.partition('-')[0]))]
        elif body.startswith('ecp'):
            for i in idx:
                own[i] = ' '.join(body.split('=', 1)[1].split())
    first = {}
    for k in ncore:
        first.setdefault(k.split()[0], k)
    return np.array([ncore.get(own.get(i, first.get(e)), 0) for i, e in enumerate(m.el)], dtype=int)


class Mol:
    def __init__(self, d='.'):
        self.dir = d
        self.ctl = read(os.path.join(d, 'control'))
        cf = file_of(self.ctl, 'coord', 'coord') if self.ctl else 'coord'
        self.coordfile = os.path.join(d, cf)
        src = read(self.coordfile) or self.ctl or ''
        g = group(src, 'coord')
        if g is None:
            raise SystemExit('ERROR: no $coord data group found')
        self.el, xyz, self.fixed, self.extra = [], [], [], []
        for l in g[2]:
            t = l.split()
            if len(t) >= 4:
                xyz.append([float(v.replace('D', 'E').replace('d', 'E')) for v in t[:3]])
                self.el.append(t[3].lower())
                self.fixed.append(len(t) > 4 and t[4] == 'f')
        self.x = np.array(xyz, dtype=float).reshape(-1, 3)
        self.z = np.array([z_of(e) for e in self.el])
        self.n = len(self.el)
        self.core = ecp_cores(self)

    def write_coord(self, x=None):
        x = self.x if x is None else x
        text = read(self.coordfile) or ''
        body = ['%20.14f  %20.14f  %20.14f      %s%s' % (a[0], a[1], a[2], e, '    f' if f else '')
                for a, e, f in zip(x, self.el, self.fixed)]
        set_group(self.coordfile, 'coord', '', body)

    # --- electrons and basis
    def occupation(self):
        """(alpha, beta) electron counts from the occupation groups, else from the nuclear charges."""
        ctl = self.ctl or ''
        def count(name):
            g = group(ctl, name)
            if not g:
                return None
            s = 0.0
            for m in re.finditer(r'(\d+)(?:-(\d+))?\s*\(\s*([\d.]+)\s*\)', ' '.join(g[2])):
                s += (int(m.group(2) or m.group(1)) - int(m.group(1)) + 1) * float(m.group(3))
            return s
        c, a, b = count('closed shells'), count('alpha shells'), count('beta shells')
        if c is not None:
            return c / 2, c / 2
        if a is not None:
            return a, b or 0
        ne = int(self.z.sum() - self.core.sum())
        return (ne + 1) // 2, ne // 2

    def nbf(self):
        """Spherical basis functions, each atom counted from the shells of its own basis in the basis file."""
        text = read(os.path.join(self.dir, file_of(self.ctl or '', 'basis', 'basis'))) or ''
        per, first, cur = {}, {}, None
        for l in text.splitlines():
            t = l.split()
            if re.match(r'^[a-z]{1,2} \S', l):
                cur = ' '.join(t) if ' '.join(t) not in per else None
                if cur:
                    per[cur] = 0
                    first.setdefault(t[0], cur)
            elif cur and len(t) == 2 and t[0].isdigit() and t[1] in 'spdfg':
                per[cur] += {'s': 1, 'p': 3, 'd': 5, 'f': 7, 'g': 9}[t[1]]
        # basis of each atom from $atoms: "el  1,3-5 \" (index lines may go on) then "basis = el name"
        own, idx = {}, []
        for l in (group(self.ctl or '', 'atoms') or ['', '', []])[2]:
            body = l.split('\\')[0]
            mt = re.match(r'^([a-z]{1,2})\s+([\d,\-\s]+)$', body.strip())
            if mt or re.match(r'^[\d,\-\s]+$', body.strip() or 'x'):
                if mt:
                    idx = []
                for part in (mt.group(2) if mt else body).replace(' ', '').split(','):
                    if part:
                        a, _, b = part.partition('-')
                        idx += range(int(a) - 1, int(b or a))
            elif body.strip().startswith('basis'):
                for i in idx:
                    own[i] = ' '.join(body.split('=', 1)[1].split())
        return int(sum(per.get(own.get(i), per.get(first.get(e))) or (1 if e == 'h' else 5) for i, e in enumerate(self.el)))

    def method(self):
        ctl = self.ctl or ''
        g = group(ctl, 'dft')
        f = ''
        if g:
            for l in g[2]:
                if 'functional' in l:
                    f = l.split()[-1]
        return f


# ---------------------------------------------------------------- model
def topology(m):
    bonds = []
    for i in range(m.n):
        for j in range(i + 1, m.n):
            r = np.linalg.norm(m.x[i] - m.x[j]) * ANG
            if r < 1.3 * (RCOV[min(m.z[i], 18)] + RCOV[min(m.z[j], 18)]):
                bonds.append((i, j))
    angles = []
    for c in range(m.n):
        nb = [j for b in bonds for j in b if c in b and j != c]
        for a in range(len(nb)):
            for b in range(a + 1, len(nb)):
                angles.append((nb[a], c, nb[b]))
    return bonds, angles


def theta0(z, nneigh):
    return {8: 104.5, 7: 107.0, 16: 92.0}.get(int(z), 109.47)


def model(m, x, bonds, angles, shift=0.0):
    """Energy (Hartree) and gradient (Hartree/Bohr) of the simple force field at x (Bohr)."""
    e = float(sum(EATOM[min(zz, 18)] for zz in m.z)) + shift
    g = np.zeros_like(x)
    for i, j in bonds:
        d = x[i] - x[j]
        r = np.linalg.norm(d)
        re0 = (RCOV[min(m.z[i], 18)] + RCOV[min(m.z[j], 18)]) / ANG
        de, a = 0.16 + 0.01 * abs(CHI[m.z[i]] - CHI[m.z[j]]), 1.1
        ex = math.exp(-a * (r - re0))
        e += de * (1 - ex) ** 2 - de
        dedr = 2 * de * (1 - ex) * a * ex
        g[i] += dedr * d / r
        g[j] -= dedr * d / r
    nn = {}
    for a_, c, b in angles:
        nn[c] = nn.get(c, 0) + 1
    for a_, c, b in angles:
        u, v = x[a_] - x[c], x[b] - x[c]
        ru, rv = np.linalg.norm(u), np.linalg.norm(v)
        cs = np.clip(np.dot(u, v) / ru / rv, -0.999999, 0.999999)
        th = math.acos(cs)
        t0 = math.radians(theta0(m.z[c], nn[c]))
        k = 0.08
        e += 0.5 * k * (th - t0) ** 2
        dth = -1 / math.sqrt(1 - cs * cs)
        dcu = (v / (ru * rv) - cs * u / ru ** 2)
        dcv = (u / (ru * rv) - cs * v / rv ** 2)
        f = k * (th - t0) * dth
        g[a_] += f * dcu
        g[b] += f * dcv
        g[c] -= f * (dcu + dcv)
    return e, g


def charges(m, bonds):
    q = np.zeros(m.n)
    for i, j in bonds:
        dq = 0.12 * (CHI[m.z[j]] - CHI[m.z[i]])
        q[i] += dq
        q[j] -= dq
    return q


def enuc(m):
    s = 0.0
    for i in range(m.n):
        for j in range(i + 1, m.n):
            s += (m.z[i] - m.core[i]) * (m.z[j] - m.core[j]) / np.linalg.norm(m.x[i] - m.x[j])
    return s


def shift_of(m):
    """Small method and basis dependent term, so other settings give other energies."""
    f = m.method()
    return -0.0007 * m.nbf() - (0.002 * (sum(map(ord, f)) % 97) / 97.0 if f else 0.0)


def scf_energy(m):
    b, a = topology(m)
    return model(m, m.x, b, a, shift_of(m))


def orbitals(m):
    na, nb = m.occupation()
    nbf = max(m.nbf(), int(math.ceil(na)) + 2)
    b, _ = topology(m)
    occ = []
    for zz, core in zip(m.z, m.core):
        if zz > 2 and not core:  # an ECP's core electrons are no orbitals
            occ.append(-0.5 * (zz - 0.3) ** 2 * 0.9)
    while len(occ) < int(math.ceil(na)):
        k = len(occ)
        occ.append(-(0.30 + 0.05 * CHI[m.z[k % m.n]]) - 0.25 / (k + 1) - 0.01 * len(b))
    occ = sorted(occ)[:int(math.ceil(na))]
    virt = [0.05 + 0.08 * k + 0.01 * len(b) for k in range(nbf - len(occ))]
    return occ + virt, nbf, na, nb


def fortran(v):
    """Fortran D20.14 text: 0.12345678901234D+01 or -.12345678901234D+01."""
    if v == 0:
        return '0.00000000000000D+00'
    e = int(math.floor(math.log10(abs(v)))) + 1
    mant = int(round(abs(v) / 10.0 ** e * 1e14))
    if mant >= 10 ** 14:
        mant, e = mant // 10, e + 1
    return '%s.%014dD%+03d' % ('-' if v < 0 else '0', mant, e)


def write_mos(path, head, eps, nbf, converged, energy=None):
    with open(path, 'w') as f:
        f.write('$%s    %s   format(4d20.14)\n' % (head, 'scfconv=7' if converged else 'expanded'))
        if energy is not None:
            f.write('# SCF total energy is   %17.10f a.u.\n#\n' % energy)
        for k, e in enumerate(eps):
            f.write('%6d  a      eigenvalue=%s   nsaos=%d\n' % (k + 1, fortran(e), nbf))
            c = [1.0 if i == k else 0.0 for i in range(nbf)]
            for s in range(0, nbf, 4):
                f.write(''.join(fortran(v) for v in c[s:s + 4]) + '\n')
        f.write('$end\n')


def converged_mos(m, e):
    """Leaves the model's orbitals as converged SCF orbitals (mos, or alpha and beta with $uhf), as
    the SCF programs do; returns the orbital energies."""
    eps, nbf, na, nb = orbitals(m)
    if group(m.ctl, 'uhf') is not None:
        for s in ('alpha', 'beta'):
            write_mos(s, 'uhfmo_' + s, eps if s == 'alpha' else [v + BETA_UP for v in eps], nbf, True, e)
            set_group('control', 'uhfmo_' + s, '   file=' + s)
    else:
        write_mos('mos', 'scfmo', eps, nbf, True, e)
        set_group('control', 'scfmo', '   file=mos')
    return eps, na, nb


def write_spinors(eps, nbf, energy):
    """Two-component orbitals: spinor.r and spinor.i with the real and imaginary parts, each orbital
    of eps as a Kramers pair over 2*nbf functions (alpha part, then beta part); no imaginary part."""
    for path, head, part in (('spinor.r', 'spinor_real', 1.0), ('spinor.i', 'spinor_imag', 0.0)):
        with open(path, 'w') as f:
            f.write('$%s    scfconv=7   format(4d20.14)\n# SCF total energy is   %17.10f a.u.\n#\n' % (head, energy))
            for k in range(2 * nbf):
                f.write('%6d  a      eigenvalue=%s   nsaos=%d\n' % (k + 1, fortran(eps[k // 2]), 2 * nbf))
                c = [part if i == k // 2 + (k % 2) * nbf else 0.0 for i in range(2 * nbf)]
                for s in range(0, 2 * nbf, 4):
                    f.write(''.join(fortran(v) for v in c[s:s + 4]) + '\n')
            f.write('$end\n')


def shells_line(n, w):
    return [' a       1-%d                                    ( %s )' % (n, w)] if n >= 1 else []


# ---------------------------------------------------------------- programs
def banner(name, what):
    print(' ' + name + ' (stand-in): ' + what)
    print(' this is no quantum-chemistry program; values come from a simple model of the molecule')
    print(' hostname is ' + os.uname()[1] + '\n')


def end_ok(name, ctl='control'):
    print('\n    ------------------------------------------\n    %s : all done\n    ------------------------------------------' % name)
    print('       ****  %s : all done  ****' % name)
    sys.stdout.flush()
    if os.path.exists(ctl):
        set_group(ctl, 'last step', '     ' + name)


def fail(name, msg):
    sys.stderr.write(' %s\n %s ended abnormally\n' % (msg, name))
    sys.exit(13)


def need_control(name):
    if not os.path.exists('control'):
        print(' ' + name + ' (stand-in)\n   ERROR: could not open file control in ' + os.getcwd())
        fail(name, 'no control file')


def scf(name):
    need_control(name)
    m = Mol()
    uhf = group(m.ctl, 'uhf') is not None
    e, g = scf_energy(m)
    en = enuc(m)
    banner(name, 'self-consistent field energy')
    print('      number of atoms            : %d' % m.n)
    print('      number of basis functions  : %d' % m.nbf())
    if m.method():
        print('      density functional         : %s' % m.method())
    # convergence history
    print('\n ITERATION  ENERGY          1e-ENERGY        2e-ENERGY     NORM[dD(SAO)]  TOL')
    it = 0
    for k in range(6 + m.n % 5, 0, -1):
        it += 1
        ek = e + 0.3 * 0.35 ** (it) if k > 1 else e
        print('   %d  %16.12f  %15.8f  %15.8f   %.3fD-%02d %.3fD-09' % (it, ek, 2.1 * ek, -1.1 * ek, 1.0 + it % 7, it + 1, 1.0))
        if k > 1:
            print('\n ITERATION  ENERGY          1e-ENERGY        2e-ENERGY     NORM[dD(SAO)]  TOL')
    print('\n convergence criteria satisfied after %d iterations\n' % it)
    print('                  ------------------------------------------')
    print('                 |  total energy      = %18.11f  |' % e)
    print('                  ------------------------------------------')
    print('                 :  kinetic energy    = %18.11f  :' % (-e))
    print('                 :  potential energy  = %18.11f  :' % (2 * e))
    print('                 :  virial theorem    = %18.11f  :' % 2.0)
    print('                 :  wavefunction norm = %18.11f  :' % 1.0)
    print('                  ..........................................\n')
    eps, nbf, na, nb = orbitals(m)
    print(' orbitals $scfmo  will be written to file mos\n' if not uhf else ' orbitals written to files alpha and beta\n')
    b, _ = topology(m)
    q = charges(m, b)
    mu = (q[:, None] * m.x).sum(0)
    print(' ==============================================================================')
    print('                           electrostatic moments')
    print(' ==============================================================================\n')
    print('              nuc           elec       ->  total')
    print('                       dipole moment')
    for k, c in enumerate('xyz'):
        print('   %s %12.6f %12.6f %12.6f' % (c, (m.z * m.x[:, k]).sum(), mu[k] - (m.z * m.x[:, k]).sum(), mu[k]))
    nmu = float(np.linalg.norm(mu))
    print('\n   | dipole moment | = %10.4f a.u. = %10.4f debye\n' % (nmu, nmu * 2.541746))
    print('     ========================\n     Mulliken Population Analysis\n     ========================')
    print('\n    atom      charge      n(s)      n(p)      n(d)')
    for k in range(m.n):
        print('   %3d %-2s   %9.5f   %7.5f   %7.5f   %7.5f' % (k + 1, m.el[k], q[k], min(2.0, m.z[k] - q[k]), max(0.0, m.z[k] - q[k] - 2), 0.0))
    print('\n      nuclear repulsion energy  : %18.10f' % en)
    blocks = tmprops.property_blocks(m, sys.modules[__name__])
    if blocks:
        print(blocks)
    if group(m.ctl, 'cosmo') is not None:
        text, cf = tmprops.cosmo(m, sys.modules[__name__], e)
        print(text + '  COSMO surface and charges written to file ' + cf + '\n')
    # files
    eng = 'energy'
    old = read(eng)
    rows = [l for l in (group(old, 'energy') or ['', '', []])[2] if l.split()]
    rows.append('%6d %18.10f %18.10f %18.10f' % (len(rows) + 1, e, -e, 2 * e))
    set_group(eng, 'energy', '      SCF               SCFKIN            SCFPOT', rows)
    set_group('control', 'energy', '    file=energy')
    if uhf:
        write_mos('alpha', 'uhfmo_alpha', eps, nbf, True, e)
        write_mos('beta', 'uhfmo_beta', [v + BETA_UP for v in eps], nbf, True, e)
        set_group('control', 'uhfmo_alpha', '   file=alpha')
        set_group('control', 'uhfmo_beta', '   file=beta')
        s2 = (na - nb) / 2 * ((na - nb) / 2 + 1)
        set_group('control', 'ssquare from ' + ('ridft' if 'ridft' in name else 'dscf'), '', ['  %8.3f (not to be modified here)' % s2])
    else:
        write_mos('mos', 'scfmo', eps, nbf, True, e)
        set_group('control', 'scfmo', '   file=mos')
    if group(m.ctl, 'soghf') is not None:
        write_spinors(eps, nbf, e)
        print(' two-component orbitals written to files spinor.r and spinor.i\n')
    src = 'ridft' if 'ridft' in name else 'dscf'
    set_group('control', 'dipole from ' + src, '', ['  x %20.14f    y %20.14f    z %20.14f    a.u.' % tuple(mu),
                                                   '   | dipole | = %16.10f  debye' % (nmu * 2.541746)])
    end_ok(name)
    return e


def grad(name):
    need_control(name)
    m = Mol()
    if not os.path.exists(file_of(m.ctl, 'scfmo', 'mos')) and not os.path.exists('alpha'):
        print(' ' + name + ' (stand-in): no converged orbitals (mos) found, run the SCF program first')
        fail(name, 'missing mos')
    e, g = scf_energy(m)
    banner(name, 'cartesian gradient of the energy')
    print('              ----------------------------------------')
    print('              |  SCF energy  = %18.10f   |' % e)
    print('              ----------------------------------------\n  cartesian gradient of the energy (hartree/bohr)')
    for k in range(m.n):
        print('  %3d %-2s  dE/dx=%14.7f  dE/dy=%14.7f  dE/dz=%14.7f' % (k + 1, m.el[k], g[k][0], g[k][1], g[k][2]))
    write_gradient(m, e, g)
    end_ok(name)
    return e, g


def write_gradient(m, e, g):
    gf = file_of(m.ctl or '', 'grad', 'gradient')
    old = group(read(gf), 'grad')
    body = old[2] if old else []
    cyc = sum(1 for l in body if 'cycle' in l) + 1
    body = body + ['  cycle = %6d    SCF energy =%20.10f   |dE/dxyz| =%10.6f' % (cyc, e, float(np.linalg.norm(g)))]
    body += ['%22.14f%22.14f%22.14f      %s' % (a[0], a[1], a[2], el) for a, el in zip(m.x, m.el)]
    body += ['  %s  %s  %s' % tuple(fortran(v) for v in r) for r in g]
    set_group(gf, 'grad', '          cartesian gradients', body)
    set_group('control', 'grad', '    file=' + gf)


def hessian(m):
    b, a = topology(m)
    n3 = 3 * m.n
    h = np.zeros((n3, n3))
    d = 1e-3
    for k in range(n3):
        xp, xm = m.x.copy(), m.x.copy()
        xp.flat[k] += d
        xm.flat[k] -= d
        h[k] = (model(m, xp, b, a)[1] - model(m, xm, b, a)[1]).ravel() / (2 * d)
    return 0.5 * (h + h.T), b


def frequencies(m):
    h, b = hessian(m)
    mass = np.repeat([MASS[min(zz, 18)] for zz in m.z], 3)
    hm = h / np.sqrt(np.outer(mass, mass)) / 1822.888486
    w, v = np.linalg.eigh(hm)
    order = np.argsort(np.abs(w))
    ntr = 5 if m.n == 2 else 6
    if m.n == 1:
        ntr = 3
    freq = np.sign(w) * np.sqrt(np.abs(w)) * HART_CM
    freq[order[:ntr]] = 0.0
    idx = np.argsort(freq)
    freq, v = freq[idx], v[:, idx]
    cart = v / np.sqrt(mass)[:, None]
    cart /= np.maximum(np.linalg.norm(cart, axis=0), 1e-12)
    q = charges(m, b)
    inten = []
    for k in range(len(freq)):
        dmu = np.zeros(3)
        for i in range(m.n):
            dmu += q[i] * v[3 * i:3 * i + 3, k] / math.sqrt(mass[3 * i])
        inten.append(0.0 if freq[k] == 0 else 974.88 * float(dmu @ dmu))
    redm = [1.0 / float((v[:, k] ** 2 / mass).sum()) for k in range(len(freq))]
    return freq, inten, cart, redm


def aoforce(name):
    need_control(name)
    m = Mol()
    e, _ = scf_energy(m)
    freq, inten, cart, redm = frequencies(m)
    banner(name, 'analytical second derivatives, harmonic vibrational frequencies')
    print('          NORMAL MODES and VIBRATIONAL FREQUENCIES (cm**(-1))\n')
    for k, f in enumerate(freq):
        print('        mode %4d   frequency %10.2f   intensity (km/mol) %10.5f' % (k + 1, f, inten[k]))
    zpe = 0.5 * sum(f for f in freq if f > 0) / HART_CM
    print('\n   *****************************************************')
    print('   zero point VIBRATIONAL energy  :  %12.7f  Hartree' % zpe)
    print('     SCF-energy                   :  %14.7f  Hartree' % e)
    print('     SCF + E(vib0)                :  %14.7f  Hartree' % (e + zpe))
    print('   *****************************************************\n')
    ne = 3 * m.n
    rows = ['#  mode     symmetry     wave number   IR intensity    selection rules',
            '#                         cm**(-1)        km/mol         IR     RAMAN']
    for k, f in enumerate(freq):
        if f == 0:
            rows.append('%6d %27.2f %15.5f         -       -' % (k + 1, f, 0.0)
                        + ('%15.5f' % 0.0 if group(m.ctl or '', 'vcd') is not None else ''))
        else:
            rows.append('%6d        a  %16.2f %15.5f         YES     YES' % (k + 1, f, inten[k])
                        + ('%15.5f' % ((-1) ** k * 0.1 * inten[k]) if group(m.ctl or '', 'vcd') is not None else ''))
    set_group('vibspectrum', 'vibrational spectrum', '', rows)
    modes = []
    for r in range(ne):
        for s in range(0, ne, 5):
            modes.append('%3d%3d' % (r + 1, s // 5 + 1) + ''.join('%15.10f' % cart[r, c] for c in range(s, min(ne, s + 5))))
    set_group('vib_normal_modes', 'vibrational normal modes', '', modes)
    set_group('control', 'vibrational spectrum', '  file=vibspectrum')
    set_group('control', 'vibrational normal modes', '  file=vib_normal_modes')
    set_group('control', 'nvibro', ' %d' % ne)
    set_group('control', 'vibrational reduced masses', '', ['  ' + '  '.join('%12.7f' % r for r in redm[s:s + 5]) for s in range(0, ne, 5)])
    end_ok(name)


def ricc2(name):
    need_control(name)
    m = Mol()
    e, _ = scf_energy(m)
    na, nb = m.occupation()
    nval = sum(max(0, zz - 2) if zz > 2 else zz for zz in m.z) / 2.0
    ecorr = -0.036 * nval - 0.0004 * m.nbf()
    ctl = m.ctl or ''
    if name == 'rirpa':
        return rirpa(name, m, e, nval, ecorr)
    model_ = 'MP2'
    g = group(ctl, 'ricc2')
    if g and any('cc2' in l for l in g[2]):
        model_ = 'CC2'
    banner(name, 'second-order correlation energy')
    print('     *   %s  energy                             :  %16.10f     *' % ('UHF' if group(ctl, 'uhf') else 'RHF', e))
    print('     *   %s correlation energy                  :  %16.10f     *' % (model_, ecorr))
    print('     *                                                                   *')
    print('     *   Final %s energy                        :  %16.10f     *' % (model_, e + ecorr))
    if group(ctl, 'excitations') is not None:
        cc2_spectra(m, model_)
    end_ok(name)


def cc2_spectra(m, model_):
    """Excited states of $excitations (tmprops.cc2_states) in the output, and as the spectrum and
    (with $cdspectrum) cdspectrum tables in the unit of $spectrum."""
    states = tmprops.cc2_states(m, sys.modules[__name__])
    print('\n   %s excitation energies\n   state  irrep  mult.   E/Eh          E/eV     osc. strength   rot. strength' % model_)
    for k, (ir, mult, w, f, r, i, a) in enumerate(states):
        print('   %4d  %-5s  %4d  %12.8f  %10.5f  %12.6f  %14.6f   (%d -> %d)' % (k + 1, ir, mult, w, w * 27.211386, f, r, i + 1, a + 1))
    unit = (group(m.ctl or '', 'spectrum') or ['', 'eV'])[1] or 'eV'
    conv = {'rcm': lambda e: e * 8065.544, 'nm': lambda e: 1239.842 / e}.get(unit, lambda e: e)
    with open('spectrum', 'w') as f:
        f.write('#  %s excitation energies (%s) and oscillator strengths\n' % (model_, unit))
        f.write(''.join('  %12.5f  %12.6f\n' % (conv(w * 27.211386), fs) for _, _, w, fs, _, _, _ in states))
    if group(m.ctl or '', 'cdspectrum') is not None:
        with open('cdspectrum', 'w') as f:
            f.write('#  %s excitation energies (%s) and rotatory strengths (10**-40 cgs)\n' % (model_, unit))
            f.write(''.join('  %12.5f  %12.6f\n' % (conv(w * 27.211386), r) for _, _, w, _, r, _, _ in states))


def rirpa(name, m, e, nval, ecorr):
    """RPA energy: the reference SCF energy with exact exchange (Dirac-type exchange of the atoms)
    and a correlation energy of the same model as ricc2's, a quarter larger."""
    ex = float(sum(-0.2208 * zz ** (5 / 3.) for zz in m.z))
    ehxx = e + (0.004 * nval if m.method() else 0.0)
    ecorr = 1.25 * ecorr
    banner(name, 'random-phase approximation correlation energy')
    print('   ------------------------------------------------------')
    print(' HXX+RIRPA total energy   :  %18.10f' % (ehxx + ecorr))
    print(' RIRPA correlation energy :  %18.10f' % ecorr)
    print(' HXX energy               :  %18.10f' % ehxx)
    print(' Exact Exchange energy    :  %18.10f' % ex)
    print('   ------------------------------------------------------')
    end_ok(name)


def excitations(name):
    need_control(name)
    m = Mol()
    if 'polly' in ((group(m.ctl or '', 'scfinstab') or ['', ''])[1]).split() and name == 'escf' and '-proper' not in sys.argv:
        return static_polarizability(name, m)
    eps, nbf, na, nb = orbitals(m)
    ho = int(math.ceil(na)) - 1
    banner(name, 'excited states from orbital energy differences')
    n = 0
    rows = ['#  excitation energies and oscillator strengths']
    for i in range(ho, max(-1, ho - 2), -1):
        for a in range(ho + 1, min(len(eps), ho + 3)):
            n += 1
            de = (eps[a] - eps[i]) * 0.85
            print('  %d singlet a excitation\n  Excitation energy:   %14.10f\n  Excitation energy / eV:  %10.5f\n' % (n, de, de * 27.211386))
            rows.append('  %10.5f  %10.6f' % (de * 27.211386, 0.05 / n))
    unit = (group(m.ctl or '', 'spectrum') or ['', 'eV'])[1] or 'eV'
    conv = {'rcm': lambda e: e * 8065.544, 'nm': lambda e: 1239.842 / e}.get(unit, lambda e: e)
    rows = [r if r.startswith('#') else '  %10.5f  %s' % (conv(float(r.split()[0])), r.split()[1]) for r in rows]
    with open('spectrum', 'w') as f:  # plain table: comment lines and data rows, the unit stands in control
        f.write('\n'.join(rows) + '\n')
    if group(m.ctl or '', 'cdspectrum') is not None:  # rotatory strengths: alternating signs
        with open('cdspectrum', 'w') as f:
            f.write('\n'.join(['#  excitation energies (%s) and rotatory strengths' % unit] + ['  %s  %10.6f' % (r.split()[0], (-1) ** k * 40 * float(r.split()[1])) for k, r in enumerate(rows[1:])]) + '\n')
    if name.startswith('egrad'):
        e, g = scf_energy(m)
        w, gw = excited_state(m, m.x, topology(m)[0])
        print('  Total energy of the excited state:   %18.10f  (excitation energy %12.8f)\n' % (e + w, w))
        write_gradient(m, e + w, g + gw)
    end_ok(name)


def excited_state(m, x, bonds):
    """Lowest excitation energy of the model at x and its gradient: the orbital-gap excitation that
    escf and egrad print, lowered as the bonds stretch (an electron in an antibonding orbital), so
    the excited state's minimum has longer bonds than the ground state's."""
    eps, _, na, _ = orbitals(m)
    ho = int(math.ceil(na)) - 1
    w, g = (eps[ho + 1] - eps[ho]) * 0.85, np.zeros_like(x)
    for i, j in bonds:
        d = x[i] - x[j]
        r = np.linalg.norm(d)
        w -= 0.02 * (r - (RCOV[min(m.z[i], 18)] + RCOV[min(m.z[j], 18)]) / ANG)
        g[i] -= 0.02 * d / r
        g[j] += 0.02 * d / r
    return w, g


def static_polarizability(name, m):
    """$scfinstab polly: the static polarizability tensor (tmprops.polarizability) in the output and
    in $electronic polarizability."""
    a = tmprops.polarizability(m)
    banner(name, 'static polarizability from a damped point-dipole model')
    print('   Frequency:   %12.8f\n\n   static polarizability tensor (a.u.)' % 0.0)
    rows = ['%-16.6f%-16.6f%.6f' % tuple(r) for r in a]
    print('\n'.join(rows))
    print('\n   1/3*trace:   %12.6f\n   anisotropy:  %12.6f\n' % (np.trace(a) / 3, math.sqrt(max(0.0, 1.5 * float(((a - np.trace(a) / 3 * np.eye(3)) ** 2).sum())))))
    set_group('control', 'electronic polarizability', '', rows)
    end_ok(name)


def mpshift(name):
    need_control(name)
    m = Mol()
    b, _ = topology(m)
    q = charges(m, b)
    banner(name, 'NMR shielding constants from a point-charge model')
    print('     ATOM         SHIELDING (ppm)\n')
    print('   NO. TYPE  MULT.  ISOTROPIC  ANISOTROPIC   dia        para')
    for k, (s, a) in enumerate(tmprops.shieldings(m, q)):
        print('  %4d  %-2s    %2d  %10.4f  %10.4f  %10.4f  %10.4f' % (k + 1, m.el[k], 1, s, a, s + 20, -20.0))
    nmr = [g[0] for g in groups(m.ctl) if g[0].startswith('nmr ') and 'shielding' in g[0]]
    tmprops.write_shielding(file_of(m.ctl, nmr[0], 'shielding') if nmr else 'shielding', m, q)
    end_ok(name)


def proper(name, args):
    need_control(name)
    m = Mol()
    b, _ = topology(m)
    q = charges(m, b)
    banner(name, 'properties from the density: ' + ' '.join(args))
    if name == 'intense':
        freq, inten, cart, _ = frequencies(m)
        rows = ['#  mode  symmetry  frequency  IR  alpha**2  beta**2  ort/ort  para (Raman activities, A**4/amu)']
        for k, f in enumerate(freq):
            if f != 0:
                dr = [float((cart[3 * i:3 * i + 3, k] - cart[3 * j:3 * j + 3, k]) @ (m.x[i] - m.x[j])) / np.linalg.norm(m.x[i] - m.x[j]) for i, j in b]
                a2, b2 = sum(dr) ** 2, sum(d * d for d in dr)
                rows.append('%6d  a  %10.2f  %10.5f  %10.5f  %10.5f  %10.5f  %10.5f' % (k + 1, f, inten[k], a2, b2, 3 * b2, 45 * a2 + 4 * b2))
        set_group('control', 'raman spectrum', '', rows)
    print('    atom      charge      n(s)      n(p)      n(d)')
    for k in range(m.n):
        print('   %3d %-2s   %9.5f   %7.5f   %7.5f   %7.5f' % (k + 1, m.el[k], q[k], min(2.0, m.z[k] - q[k]), max(0.0, m.z[k] - q[k] - 2), 0.0))
    # menu input on stdin (proper alone, without -aim): pop / log on FILE / analysis ... / q
    heads = {'mulliken': 'MULLIKEN POPULATION ANALYSIS (CAO-BASIS)', 'loewdin': 'LOEWDIN POPULATION ANALYSIS (CAO-BASIS)',
             'nbo': 'NATURAL POPULATION ANALYSIS (AO-BASIS)', 'wiberg': 'WIBERG BOND INDICES (CAO-BASIS)',
             'paboon': 'Population Analysis Based On Occupation Numbers (PABOON)'}
    aim = any(a.strip() == '-aim' for a in args)  # the option may come with a leading space
    if not aim:
        tmprops_files(m)
    log = None
    for line in ([] if aim or name != 'proper' else iter(sys.stdin.readline, '')):
        w = line.strip()
        if w == 'q':
            break
        if w.startswith('log on '):
            log = w[7:].strip()
        elif w in heads and log:
            with open(log, 'w') as f:
                f.write(tmprops.pop_block(w, m, sys.modules[__name__]))
            print(' %s written to %s' % (w, log))
    if aim:
        print('\n Found the following new critical points:')
        print('\n'.join(tmprops.molgraph(m, sys.modules[__name__])))
    end_ok(name)


def tmprops_files(m):
    """Files of a properties run: grids of $pointval, the wave function of $wfn, the dos of $pop dos."""
    me = sys.modules[__name__]
    for f in tmprops.pointval(m, me):
        print(' grid written to file %s' % f)
    if group(m.ctl, 'wfn') is not None:
        e, c, ao, occ = tmprops.wavefunction(m)
        tmprops.write_wfn(file_of(m.ctl, 'wfn', 'wfn'), m, e, c, ao, occ, scf_energy(m)[0])
        print(' wave function written to file wfn')
    g = group(m.ctl, 'pop')
    if g is not None and 'dos' in (g[1] + ' ' + ' '.join(g[2])).split():
        print(' density of states written to file %s' % tmprops.write_dos(m, me, (g[1] + ' ' + ' '.join(g[2])).split()))
        if group(m.ctl, 'uhf') is not None:
            print(' densities of states written to files %s' % ' '.join(tmprops.write_dos_spins(m, me, (g[1] + ' ' + ' '.join(g[2])).split())))


def tm2molden(name):
    need_control(name)
    m = Mol()
    eps, nbf, na, nb = orbitals(m)
    with open('molden.input', 'w') as f:
        f.write('[Molden Format]\n[Atoms] AU\n')
        for k in range(m.n):
            f.write('%-2s %4d %3d %16.10f %16.10f %16.10f\n' % (m.el[k].capitalize(), k + 1, m.z[k], *m.x[k]))
        f.write('[MO]\n')
        for k, e in enumerate(eps):
            f.write(' Sym=      %da\n Ene= %14.6f\n Spin= Alpha\n Occup= %8.6f\n' % (k + 1, e, 2.0 if k < na else 0.0))
            for i in range(nbf):
                f.write('%6d %14.8f\n' % (i + 1, 1.0 if i == k else 0.0))
    print(' molden.input written (%d atoms, %d orbitals)' % (m.n, len(eps)))
    if group(m.ctl, 'aomix') is not None:
        e, c, ao, occ = tmprops.wavefunction(m)
        tmprops.write_aomix('aomix.in', m, e, c, ao, occ, scf_energy(m)[0])
        print(' aomix.in written')


def uff(name):
    m = Mol()
    ctl = m.ctl or ''
    g = group(ctl, 'uff')
    ncyc = 300
    if g and g[2] and g[2][0].split():
        ncyc = int(g[2][0].split()[0])
    b, a = topology(m)
    x = m.x.copy()
    banner(name, 'force-field geometry optimisation')
    e, gr = model(m, x, b, a)
    step = 0.3
    conv = False
    for c in range(1, ncyc + 1):
        gr[np.array(m.fixed, dtype=bool)] = 0
        print(' %5d -cycle   energy = %16.8f   |grad| = %12.8f' % (c, e, float(np.linalg.norm(gr))))
        if np.abs(gr).max() < 1e-4:
            conv = True
            break
        xn = x - step * gr
        en, gn = model(m, xn, b, a)
        if en < e:
            x, e, gr, step = xn, en, gn, step * 1.2
        else:
            step *= 0.5
    m.write_coord(x)
    with open('uffenergy', 'w') as f:
        f.write('$uffenergy\n  %18.10f\n$end\n' % e)
    with open('uffgradient', 'w') as f:
        f.write('$grad          cartesian gradients\n  cycle = 1    UFF energy = %18.10f\n' % e)
        f.write(''.join('%22.14f%22.14f%22.14f      %s\n' % (p[0], p[1], p[2], el) for p, el in zip(x, m.el)))
        f.write(''.join('  %s  %s  %s\n' % tuple(fortran(v) for v in r) for r in gr) + '$end\n')
    if conv:
        open('uffconverged', 'w').close()
    print('\n  uff : all done')


def tb(name):
    need_control(name)
    m = Mol()
    e, _ = scf_energy(m)
    e = e * 0.0 + sum(-0.39 * zz ** 0.6 for zz in m.z) + (e - sum(EATOM[min(zz, 18)] for zz in m.z))
    eps, _, na, _ = orbitals(m)
    ho = int(math.ceil(na)) - 1
    banner(name, 'tight-binding energy')
    print('   convergence criteria satisfied after %d iterations\n' % (5 + m.n))
    print('          :: total energy            %16.9f Eh    ::' % e)
    print('          :: gradient norm           %16.9f Eh/a0 ::' % 0.0)
    print('          :: HOMO-LUMO gap           %16.9f eV    ::' % ((eps[ho + 1] - eps[ho]) * 27.2114))
    print('\n          | total energy              %18.12f Eh   |' % e)
    print('          | H-L gap (eV)              %18.12f      |' % ((eps[ho + 1] - eps[ho]) * 27.2114))
    end_ok(name)


def riper(name):
    need_control(name)
    m = Mol()
    e, _ = scf_energy(m)
    banner(name, 'periodic DFT energy')
    for k in range(1, 5):
        print(' SCF iteration %d\n   | TOTAL ENERGY = %18.10f |' % (k, e + 0.01 * 0.3 ** k))
    print('\n   |          FINAL ENERGIES          |\n   | TOTAL ENERGY = %18.10f |' % e)
    eps, na, nb = converged_mos(m, e)
    band_structure(m, eps, na, nb)
    end_ok(name)


def band_structure(m, eps, na, nb):
    """With kptlines in $kpoints, writes bands.xyz: a header line, then per band (alpha, and after a
    line naming beta the beta bands with $uhf) one line per k point: k (reciprocal units), the
    path length in 1/bohr and the energy in Hartree. Tight-binding model: each orbital energy
    spreads into a band of width 4t per periodic direction, t falling off with the cell length."""
    g = group(m.ctl, 'kpoints')
    words = ' '.join([g[1]] + g[2]).split() if g else []
    if 'kptlines' not in words:
        return
    dim = int(((group(m.ctl, 'periodic') or ['', '3'])[1] or '3').split()[0])
    c = group(m.ctl, 'cell')
    cell = [float(v) for v in ' '.join([c[1]] + c[2]).replace('angs', '').split()] if c else []
    if c and 'angs' in c[1]:
        cell = [v / ANG if k < dim else v for k, v in enumerate(cell[:dim])] + cell[dim:]
    lat = np.eye(3) * 20.0  # lattice vectors (bohr) as rows; non-periodic directions stay long
    if dim == 1 and cell:
        lat[0, 0] = cell[0]
    elif dim == 2 and len(cell) >= 3:
        ga = math.radians(cell[2])
        lat[0], lat[1] = [cell[0], 0, 0], [cell[1] * math.cos(ga), cell[1] * math.sin(ga), 0]
    elif len(cell) >= 6:
        a, b, cc, al, be, ga = cell[0], cell[1], cell[2], *map(math.radians, cell[3:6])
        cx = cc * math.cos(be)
        cy = cc * (math.cos(al) - math.cos(be) * math.cos(ga)) / math.sin(ga)
        lat = np.array([[a, 0, 0], [b * math.cos(ga), b * math.sin(ga), 0], [cx, cy, math.sqrt(max(cc * cc - cx * cx - cy * cy, 1e-12))]])
    rec = 2 * math.pi * np.linalg.inv(lat).T
    hop = [0.1 * math.exp(-np.linalg.norm(lat[d]) / 4.0) for d in range(dim)]
    # the k points of each line: "recipr" with start and end (dim values each) and the count
    kpts, xs, x = [], [], 0.0
    for part in ' '.join(words).split('recipr')[1:]:
        v = part.split()
        if len(v) < 2 * dim + 1:
            continue
        k0, k1, n = np.array([float(t) for t in v[:dim]]), np.array([float(t) for t in v[dim:2 * dim]]), int(v[2 * dim])
        for j in range(n):
            k = k0 + (k1 - k0) * (j / (n - 1) if n > 1 else 0.0)
            if kpts:
                x += float(np.linalg.norm((k - kpts[-1]) @ rec[:dim]))
            kpts.append(k)
            xs.append(x)
    def band(i, occ):  # bonding (occupied) bands lowest at Gamma, antibonding ones highest there
        w = (1 + 0.1 * (i % 3)) * (1 if occ else -1)
        return [eps[i] + w * sum(t * (1 - math.cos(2 * math.pi * k[d])) for d, t in enumerate(hop)) for k in kpts]
    spins = [(na, '')] + ([(nb, 'beta')] if group(m.ctl, 'uhf') is not None else [])
    top, bottom = -1e9, 1e9
    with open('bands.xyz', 'w') as f:
        f.write('# band structure: k (reciprocal units), path length (1/bohr), energy (Hartree)\n')
        for nocc, label in spins:
            if label:
                f.write('# beta\n')
            for i in range(len(eps)):
                es = [v + (BETA_UP if label else 0.0) for v in band(i, i < int(math.ceil(nocc)))]
                if i < int(math.ceil(nocc)):
                    top = max(top, max(es))
                else:
                    bottom = min(bottom, min(es))
                for k, xv, ev in zip(kpts, xs, es):
                    kk = list(k) + [0.0] * (3 - dim)
                    f.write('%12.6f %12.6f %12.6f %14.8f %16.10f\n' % (kk[0], kk[1], kk[2], xv, ev))
    print('\n band structure along %d k points written to file bands.xyz' % len(kpts))
    print('   Fermi level            = %14.8f' % ((top + bottom) / 2))


def define():
    lines = []  # like define, stop at the quit answer: TmoleX closes standard input only after the output ends
    for l in iter(sys.stdin.readline, ''):
        lines.append(l.rstrip('\r\n'))
        if l.strip() in ('q', 'qq'):
            break
    print(' define (stand-in): reads the answers from standard input, writes control\n')
    desy = [l.split() for l in lines if l.split()[:1] == ['desy']]
    if not os.path.exists('control') and os.path.exists('coord'):
        m = Mol()
        with open('control', 'w') as f:
            f.write('$title\n$symmetry c1\n$coord    file=coord\n$atoms\n')
            for el in sorted(set(m.el)):
                idx = [str(i + 1) for i, e in enumerate(m.el) if e == el]
                f.write('%-2s %s\n' % (el, ','.join(idx)))
            f.write('$end\n')
        if not desy:
            print(' symmetry group of the molecule :   c1')
    if desy and os.path.exists('control'):
        import tmsym
        m = Mol()
        sym, x = tmsym.detect(m.el, m.x, [MASS[min(zz, 18)] for zz in m.z], float(desy[-1][1]) if len(desy[-1]) > 1 else 1e-3)
        if sym != 'c1':
            m.write_coord(x)
        set_group('control', 'symmetry', sym)
        print(' symmetry group of the molecule :   %s' % sym)
    if 'ired' in lines and os.path.exists('control'):
        m = Mol()
        b, a = topology(m)
        prims = ['stre %4d %4d' % (i + 1, j + 1) for i, j in b]
        vals = [np.linalg.norm(m.x[i] - m.x[j]) for i, j in b]
        for i, c, j in a:
            u, v = m.x[i] - m.x[c], m.x[j] - m.x[c]
            prims.append('bend %4d %4d %4d' % (i + 1, j + 1, c + 1))
            vals.append(math.degrees(math.acos(np.clip(u @ v / np.linalg.norm(u) / np.linalg.norm(v), -1, 1))))
        # the f-flagged coordinates of $intdef are kept frozen: marked f, or added when not among the above
        flags, extra = ['k'] * len(prims), []
        for comb, q in frozen_internals(m, ('intdef',)):
            keys = [' '.join(['%s'] + ['%4d'] * len(at)) % ((kind,) + tuple(i + 1 for i in at)) for _, kind, at in comb]
            same = [k for k, p in enumerate(prims) if len(comb) == 1 and same_primitive(p, keys[0])]
            if same:
                flags[same[0]] = 'f'
            else:
                extra.append((comb, keys, q))
        body = ['     number_of_atoms             %d' % m.n,
                '     degrees_of_freedom          %d' % max(0, 3 * m.n - (5 if m.n == 2 else 6)),
                '     internal_coordinates        %d' % (len(prims) + len(extra)),
                '     frozen_coordinates          %d' % (flags.count('f') + len(extra))]
        body += ['%4d %s  1.0000000000000 %-28s val=%10.5f' % (k + 1, f, p, v) for k, (f, p, v) in enumerate(zip(flags, prims, vals))]
        for k, (comb, keys, q) in enumerate(extra):
            deg = comb[0][1] in ('bend', 'tors')
            body.append('%4d f  %.13f %-28s val=%10.5f' % (len(prims) + k + 1, comb[0][0], keys[0], math.degrees(q) if deg else q))
            body += ['         %.13f %-28s' % (c, key) for (c, _, _), key in zip(comb[1:], keys[1:])]
        body += ['          number of zero eigenvalues      0']
        if prims:
            set_group(m.coordfile, 'redundant', '', body)
        print(' %d redundant internal coordinates' % (len(prims) + len(extra)))
    if 'eht' in lines and os.path.exists('control'):
        k = lines.index('eht')
        charge = 0
        for l in lines[k + 1:]:
            if re.match(r'^\s*-?\d+\s*$', l):
                charge = int(l)
                break
        m = Mol()
        ne = int(m.z.sum() - m.core.sum()) - charge
        uf = [int(l.split()[1]) for l in lines if l.startswith('uf ')]
        unp = uf[0] if uf else ne % 2
        na, nb = (ne + unp) // 2, (ne - unp) // 2
        m.ctl = ''
        eps, nbf, _, _ = orbitals(m)
        eps = [e * 1.1 for e in eps]
        del_groups('control', ('uhf', 'alpha shells', 'beta shells', 'uhfmo_alpha', 'uhfmo_beta')
                   if unp == 0 else ('closed shells', 'scfmo'))
        if unp == 0:
            write_mos('mos', 'scfmo', eps, nbf, False)
            set_group('control', 'closed shells', '', shells_line(na, 2))
            set_group('control', 'scfmo', '   file=mos')
        else:
            write_mos('alpha', 'uhfmo_alpha', eps, nbf, False)
            write_mos('beta', 'uhfmo_beta', [v + BETA_UP for v in eps], nbf, False)
            set_group('control', 'uhf')
            set_group('control', 'alpha shells', '', shells_line(na, 1))
            set_group('control', 'beta shells', '', shells_line(nb, 1))
            set_group('control', 'uhfmo_alpha', '   file=alpha')
            set_group('control', 'uhfmo_beta', '   file=beta')
        print(' extended Hueckel start orbitals written, %d electrons' % ne)
    print('\n    ------------------------------------------\n    define : all done\n    ------------------------------------------')


# ---------------------------------------------------------------- scripts
def run_prog(prog, out):
    """Runs one stand-in program of bin/ in this directory, its output going to the file out."""
    import subprocess
    with open(out, 'w') as f:
        return subprocess.call([os.path.join(TD, 'bin', BIN, prog)], stdout=f, stderr=subprocess.STDOUT)


def frozen_internals(m, names=('intdef', 'redundant')):
    """Internal coordinates the job keeps fixed: the f-flagged entries of $intdef and $redundant,
    each as (list of (coefficient, kind, atom indices), value at the start geometry)."""
    out = []
    for name in names:
        g = group(m.ctl, name)
        if g and 'file=' in g[1].replace(' ', ''):
            g = group(read(os.path.join(m.dir, file_of(m.ctl, name, 'coord'))), name)
        cur = None
        for l in (g[2] if g else []):
            t = l.split('val=')[0].split()
            if len(t) >= 4 and t[0].isdigit() and t[1] in ('k', 'f', 'd', 'i'):
                cur = [] if t[1] == 'f' else None
                if cur is not None:
                    out.append(cur)
                t = t[2:]
            if cur is not None and len(t) >= 3 and t[1] in ('stre', 'invr', 'bend', 'tors'):
                cur.append((float(t[0]), t[1], [int(v) - 1 for v in t[2:]]))
    return [(c, internal(c, m.x)) for c in out if c]


def same_primitive(p, q):
    """True if two primitive texts (kind and atom numbers) name the same internal coordinate."""
    def canon(t):
        t = t.split()
        at = [int(v) for v in t[1:]]
        if t[0] in ('stre', 'invr'):
            at = sorted(at)
        elif t[0] == 'bend':
            at = sorted(at[:2]) + at[2:]
        elif t[0] == 'tors':
            at = min(at, at[::-1])
        return [t[0]] + at
    return canon(p) == canon(q)


def internal(comb, x):
    """Value of a linear combination of primitive internal coordinates (bohr, radians)."""
    v = 0.0
    for c, kind, at in comb:
        if kind in ('stre', 'invr'):
            r = np.linalg.norm(x[at[0]] - x[at[1]])
            q = r if kind == 'stre' else 1 / r
        elif kind == 'bend':  # bend a b c: angle a-c-b at the last atom
            u, w = x[at[0]] - x[at[2]], x[at[1]] - x[at[2]]
            q = math.acos(np.clip(u @ w / np.linalg.norm(u) / np.linalg.norm(w), -1, 1))
        else:
            b0, b1, b2 = x[at[1]] - x[at[0]], x[at[2]] - x[at[1]], x[at[3]] - x[at[2]]
            n1, n2 = np.cross(b0, b1), np.cross(b1, b2)
            q = math.atan2(np.linalg.norm(b1) * (b0 @ n2), n1 @ n2)
        v += c * q
    return v


def keep_internals(cons, x, fixed, g=None):
    """Gradient g without its part along the frozen internal coordinates, or (g None) x moved back
    onto their start values."""
    def jac(y):
        rows = []
        for comb, _ in cons:
            r = np.zeros(y.size)
            for k in range(y.size):
                d = np.zeros(y.size)
                d[k] = 1e-5
                r[k] = (internal(comb, y + d.reshape(y.shape)) - internal(comb, y - d.reshape(y.shape))) / 2e-5
            r.reshape(y.shape)[fixed] = 0
            rows.append(r)
        return np.array(rows)
    if g is not None:
        b = jac(x)
        return g - (b.T @ np.linalg.pinv(b @ b.T) @ (b @ g.ravel())).reshape(g.shape)
    for it in range(50):
        dq = np.array([internal(comb, x) - q0 for comb, q0 in cons])
        for k, (comb, _) in enumerate(cons):
            if comb[0][1] == 'tors':
                dq[k] = (dq[k] + math.pi) % (2 * math.pi) - math.pi
        if np.abs(dq).max() < 1e-9:
            break
        b = jac(x)
        x = x - (b.T @ np.linalg.pinv(b @ b.T) @ dq).reshape(x.shape)
    return x


def jobex(args):
    ncyc, ethr, gthr = 20, 1e-6, 1e-3
    for i, a in enumerate(args):
        if a == '-c' and i + 1 < len(args):
            ncyc = int(args[i + 1])
        if a == '-energy' and i + 1 < len(args):
            ethr = 10.0 ** -int(args[i + 1])
        if a == '-gcart' and i + 1 < len(args):
            gthr = 10.0 ** -int(args[i + 1])
    ri = '-ri' in args or '-rijk' in args
    level = 'ricc2' if '-level' in args and args[args.index('-level') + 1] in ('cc2', 'mp2') else 'scf'
    scfp, gradp = ('ridft', 'rdgrad') if ri else ('dscf', 'grad')
    if level == 'ricc2':
        gradp = 'ricc2'
    ex = '-ex' in args  # excited state: egrad gives the gradient, the relax step follows that state
    if ex:
        gradp = 'egrad'
    for f in ('GEO_OPT_CONVERGED', 'GEO_OPT_FAILED', 'STOP', 'stop', 'converged', 'not.converged'):
        if os.path.exists(f):
            os.remove(f)
    open('GEO_OPT_RUNNING', 'w').close()
    print(' jobex (stand-in): geometry optimisation, %d cycles at most' % ncyc)
    m = Mol()
    b, a = topology(m)
    cons = frozen_internals(m)
    eold, conv = None, False
    for c in range(1, ncyc + 1):
        if os.path.exists('STOP') or os.path.exists('stop'):
            break
        rc = run_prog(scfp, 'job.%d' % c)
        if rc == 0:
            with open('job.%d' % c, 'a') as f:
                import subprocess
                rc = subprocess.call([os.path.join(TD, 'bin', BIN, gradp)], stdout=f, stderr=subprocess.STDOUT)
        if rc != 0:
            print(' error in cycle %d, see job.%d' % (c, c))
            break
        m = Mol()
        e, g = model(m, m.x, b, a, shift_of(m))
        if ex:
            w, gw = excited_state(m, m.x, b)
            e, g = e + w, g + gw
        fixed = np.array(m.fixed, dtype=bool)
        g[fixed] = 0
        if cons:
            g = keep_internals(cons, m.x, fixed, g)
        gmax = float(np.abs(g).max())
        print('  cycle %d  energy %16.10f  max gradient %10.6f' % (c, e, gmax))
        de = 0.0 if eold is None else e - eold
        conv = eold is not None and abs(de) < ethr and gmax < gthr
        # relax's convergence summary, shown by the results card
        with open('converged' if conv else 'not.converged', 'w') as f:
            f.write('$convinfo   cycle %d\n   energy change   %12.4e   threshold %9.2e   %s\n'
                    '   geom. gradient  %12.4e   threshold %9.2e   %s\n$end\n'
                    % (c, de, ethr, 'yes' if abs(de) < ethr and eold is not None else 'no', gmax, gthr, 'yes' if gmax < gthr else 'no'))
        if conv:
            if os.path.exists('not.converged'):
                os.remove('not.converged')
            os.replace('job.%d' % c, 'job.last')
            break
        eold = e
        # relaxation step: steepest descent scaled by a diagonal force constant
        x = m.x - 1.6 * g
        if cons:
            x = keep_internals(cons, x, fixed)
        m.write_coord(x)
        with open('job.%d' % c, 'a') as f:
            f.write('\n relax (stand-in): coordinates updated, max step %.5f bohr\n' % float(np.abs(1.6 * g).max()))
        if c == ncyc or os.path.exists('STOP'):
            os.replace('job.%d' % c, 'job.last')
    if conv:
        # a converged run leaves only job.last; a job.<n> stands for the cycle that failed
        for k in range(1, c):
            if os.path.exists('job.%d' % k):
                os.remove('job.%d' % k)
    if os.path.exists('job.last'):
        with open('job.last', 'a') as f:
            f.write('\n  %s\n' % ('CONVERGENCY CRITERIA FULFILLED IN CYCLE %d' % c if conv else 'OPTIMIZATION DID NOT CONVERGE'))
    os.remove('GEO_OPT_RUNNING')
    open('GEO_OPT_CONVERGED' if conv else 'GEO_OPT_FAILED', 'w').close()
    set_group('control', 'last step', '     relax')
    print(' jobex ended %s' % ('normally' if conv else 'without convergence'))


def numforce(args):
    import shutil, subprocess
    print(' NumForce (stand-in): second derivatives by central differences of the gradient')
    os.makedirs('numforce', exist_ok=True)
    for f in os.listdir('.'):
        if os.path.isfile(f) and f not in ('start-job',):
            shutil.copy(f, os.path.join('numforce', f))
    rc = subprocess.call([os.path.join(TD, 'bin', BIN, 'aoforce')], cwd='numforce',
                         stdout=open(os.path.join('numforce', 'aoforce.out'), 'w'), stderr=subprocess.STDOUT)
    for f in ('vibspectrum', 'vib_normal_modes', 'control'):
        if os.path.exists(os.path.join('numforce', f)):
            shutil.copy(os.path.join('numforce', f), f)
    print(' NumForce ended ' + ('normally' if rc == 0 else 'abnormally'))
    sys.exit(rc)


def fukui(args):
    for f in ('FUKUI_CONVERGED', 'FUKUI_FAILED'):
        if os.path.exists(f):
            os.remove(f)
    open('FUKUI_RUNNING', 'w').close()
    m = Mol()
    b, _ = topology(m)
    q = charges(m, b)
    print(' Fukui (stand-in): condensed Fukui functions from a point-charge model\n')
    chi = sum(CHI[min(zz, 18)] for zz in m.z) / m.n
    print(' Fukui indices')
    print('   mean electronegativity  %10.5f' % chi)
    print('   largest atomic charge   %10.5f' % max(abs(c) for c in q))
    print(' Fukui functions')
    print('   atom      f(+)       f(-)       f(0)')
    for k in range(m.n):
        fp, fm = 1.0 / m.n + 0.5 * q[k], 1.0 / m.n - 0.5 * q[k]
        print('  %3d %-2s %10.5f %10.5f %10.5f' % (k + 1, m.el[k], fp, fm, (fp + fm) / 2))
    converged_mos(m, scf_energy(m)[0])  # the SCF runs leave converged orbitals of the molecule
    sys.stdout.flush()
    os.remove('FUKUI_RUNNING')
    open('FUKUI_CONVERGED', 'w').close()
    # the script's last program is the SCF run of the last charge state
    set_group('control', 'last step', '     ' + ('ridft' if group(read('control'), 'rij') else 'dscf'))


def turpac(args):
    m = Mol()
    b, a = topology(m)
    e, _ = model(m, m.x, b, a)
    hof = (e - sum(EATOM[min(zz, 18)] for zz in m.z)) * 627.5095 + 12.0 * m.n
    banner('turpac', 'semi-empirical energy')
    print('          SCF FIELD WAS ACHIEVED\n')
    print('          FINAL HEAT OF FORMATION =   %12.5f KCAL/MOL' % hof)
    print('          HEAT OF FORMATION       =   %12.5f KCAL/MOL' % hof)
    print('          COMPUTATION TIME        =   %12.5f SECONDS' % 0.01)
    set_group('control', 'last step', '     turpac')


def woelfling(args):
    """woelfling (Check start geometries): the start path between the two structures of coords;
    woelfling-job: that path relaxed as an elastic band on the model's surface, with the markers."""
    job = sys.argv[1] == 'woelfling-job'
    for f in ('WOELFLING_CONVERGED', 'WOELFLING_FAILED'):
        if job and os.path.exists(f):
            os.remove(f)
    if job:
        open('WOELFLING_RUNNING', 'w').close()
    m = Mol()
    opt = dict(zip(*[iter(' '.join((group(m.ctl, 'woelfling') or ['', '', []])[2]).split())] * 2))
    ninter, maxit = int(opt.get('ninter', 14)), int(opt.get('maxit', 40)) if job else 0
    thr = float(opt.get('thr', '1e-4').replace('D', 'E').replace('d', 'E'))
    ends = [x for x in coords_structures(m) if len(x) == m.n][:2] or [m.x]
    x0, x1 = ends[0], ends[-1]
    path = [x0 + (x1 - x0) * k / (ninter + 1) for k in range(ninter + 2)] if len(ends) > 1 else [x0]
    old = [np.array([[float(v) / ANG for v in l.split()[1:4]] for l in blk.splitlines()[2:2 + m.n]])
           for blk in re.split(r'\n(?=\s*\d+\s*\n)', '\n' + (read('path.xyz') or '')) if blk.strip()]
    if job and opt.get('riter', '0') != '0' and len(old) == len(path) and all(o.shape == x0.shape for o in old):
        path = old  # a continued job (riter reset to 1) goes on from the path it left
    print(' woelfling (stand-in): reaction path, %d structures' % len(path))
    # surface: the force fields of the two end structures' bonds, coupled where they cross
    tops = []
    for x in (x0, x1):
        m.x = x
        tops.append(topology(m))
    m.x = x0
    def surface(x):
        (e0, g0), (e1, g1) = [model(m, x, b, a, shift_of(m)) for b, a in tops]
        h, c = (e0 - e1) / 2, 0.005
        r = math.sqrt(h * h + c * c)
        return (e0 + e1) / 2 - r, (g0 + g1) / 2 - h / r * (g0 - g1) / 2
    conv = len(path) < 3
    v, dt, alpha, npos = [np.zeros_like(x0) for _ in path], 0.5, 0.1, 0  # FIRE steps on the band
    with open('woelfling_opt.out', 'w') as log:
        for it in range(1, maxit + 1):
            eg = [surface(x) for x in path]
            fmax, f = 0.0, [np.zeros_like(x0) for _ in path]
            for k in range(1, len(path) - 1):
                tau = path[k + 1] - path[k - 1]
                tau /= max(np.linalg.norm(tau), 1e-12)
                g = eg[k][1]
                fp = -(g - np.sum(g * tau) * tau)
                f[k] = fp + 0.1 * (np.linalg.norm(path[k + 1] - path[k]) - np.linalg.norm(path[k] - path[k - 1])) * tau
                fmax = max(fmax, float(np.abs(fp).max()))
            log.write(' iteration %3d   highest energy %16.10f   max. perpendicular gradient %12.6e\n' % (it, max(e for e, _ in eg), fmax))
            log.flush()
            top = max(e for e, _ in eg)
            if fmax < thr or (it > 1 and abs(top - last) < 1e-6):  # gradient, or jobex's default energy criterion
                conv = True
                break
            last = top
            fn, vn = math.sqrt(sum(float(np.sum(a * a)) for a in f)), math.sqrt(sum(float(np.sum(a * a)) for a in v))
            if sum(float(np.sum(a * b)) for a, b in zip(f, v)) > 0:
                v = [(1 - alpha) * a + alpha * vn * b / max(fn, 1e-12) for a, b in zip(v, f)]
                npos += 1
                if npos > 5:
                    dt, alpha = min(dt * 1.1, 2.0), alpha * 0.99
            else:
                v, dt, alpha, npos = [np.zeros_like(x0) for _ in path], dt * 0.5, 0.1, 0
            v = [a + dt * b for a, b in zip(v, f)]
            path = [x + dt * a * min(1.0, 0.2 / max(float(np.abs(dt * a).max()), 1e-12)) for x, a in zip(path, v)]
    energies = [surface(x)[0] for x in path]
    with open('path.xyz', 'w') as f:
        for x, e in zip(path, energies):
            f.write('%d\n  Energy = %.10f\n' % (m.n, e))
            f.write(''.join('%-2s %14.8f %14.8f %14.8f\n' % (el.capitalize(), *(p * ANG)) for el, p in zip(m.el, x)))
    for k, e in enumerate(energies):
        print('  structure %3d   energy = %16.10f' % (k + 1, e))
    print(' path written to file path.xyz; highest structure %d' % (int(np.argmax(energies)) + 1))
    sys.stdout.flush()
    if job:
        converged_mos(m, energies[0])
        os.remove('WOELFLING_RUNNING')
        open('WOELFLING_CONVERGED' if conv or not maxit else 'WOELFLING_FAILED', 'w').close()


def coords_structures(m):
    """The structures of the file coords (one $coord group each, bohr), in their order."""
    out = []
    for g in groups(read(os.path.join(m.dir, 'coords')) or ''):
        if g[0] == 'coord':
            out.append(np.array([[float(v.replace('D', 'E')) for v in l.split()[:3]] for l in g[2] if len(l.split()) >= 4]).reshape(-1, 3))
    return out


TD = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))

if __name__ == '__main__':
    prog, args = sys.argv[1], sys.argv[2:]
    base = prog.replace('_huge', '')
    try:
        if base == 'define':
            define()
        elif base in ('dscf', 'ridft'):
            if '-proper' in args:
                proper(base, args)
            else:
                scf(base)
        elif base in ('grad', 'rdgrad'):
            grad(base)
        elif base == 'aoforce':
            aoforce(base)
        elif base in ('ricc2', 'ccsdf12', 'pnoccsd', 'rirpa'):
            ricc2(base)
        elif base in ('escf', 'egrad'):
            excitations(base)
        elif base == 'mpshift':
            mpshift(base)
        elif base in ('proper', 'write_plv', 'intense'):
            proper(base, args)
        elif base == 'tm2molden':
            tm2molden(base)
        elif base == 'uff':
            uff(base)
        elif base == 'tb':
            tb(base)
        elif base == 'riper':
            riper(base)
        elif base == 'woelfling':
            woelfling(args)
        else:
            {'jobex': jobex, 'NumForce': numforce, 'Fukui': fukui, 'turpac': turpac, 'woelfling-job': woelfling}[base](args)
    except SystemExit:
        raise
    except Exception as ex:
        sys.stdout.flush()
        fail(base, 'ERROR: %s' % ex)
