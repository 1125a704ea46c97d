#!/usr/bin/env python3
"""Stand-in for the PuTTY tools pssh and pscp that TmoleX uses for jobs on remote machines.

Not a network client: the remote machine must be this machine. A host counts as this machine when
it is localhost, this machine's host name (`hostname`, `hostname -f`) or is listed in the
environment variable STUB_REMOTE_HOSTS (blank separated names given in Extras > Remote systems).
Any other host fails as an unreachable one. When STUB_REMOTE_PASSWORD is set, -pw, or the first
line of the -pwfile file, must match it, otherwise the login is refused with "Access denied";
without it every password is taken.
  pssh [options] user@host command...   runs the command with sh in the home directory
  pscp [-r] [options] src... dst         copies; user@host:path names a path on this machine
"""
import glob, os, socket, subprocess, sys

OPTS_WITH_VALUE = {'-pw', '-pwfile', '-P', '-l', '-i', '-m', '-hostkey', '-proxycmd', '-D', '-L', '-R', '-o'}


def local_host(h):
    names = {'localhost', socket.gethostname(), socket.getfqdn()}
    names |= set(os.environ.get('STUB_REMOTE_HOSTS', '').split())
    return h in names


def parse(args):
    opts, rest, k = {}, [], 0
    while k < len(args) and args[k].startswith('-'):
        if args[k] in OPTS_WITH_VALUE and k + 1 < len(args):
            opts[args[k]] = args[k + 1]
            k += 1
        else:
            opts[args[k]] = True
        k += 1
    return opts, args[k:]


def login(opts, target):
    user, _, host = target.rpartition('@')
    if not local_host(host):
        sys.stderr.write('FATAL ERROR: Network error: Connection refused (%s is not this machine)\n' % host)
        sys.exit(1)
    want = os.environ.get('STUB_REMOTE_PASSWORD')
    if '-pwfile' in opts:
        with open(opts['-pwfile']) as f:
            opts['-pw'] = f.readline().rstrip('\r\n')
    if want is not None and opts.get('-pw') != want:
        sys.stderr.write('Access denied\nFATAL ERROR: Configured password was not accepted\n')
        sys.exit(1)


def remote_path(p):
    return os.path.join(os.path.expanduser('~'), p) if not p.startswith('/') else p


def pssh(args):
    opts, rest = parse(args)
    if not rest:
        sys.exit('usage: pssh [-pw password | -pwfile file] user@host command')
    login(opts, rest[0])
    cmd = ' '.join(rest[1:]) or 'true'
    sys.exit(subprocess.call(['sh', '-c', cmd], cwd=os.path.expanduser('~')))


def pscp(args):
    opts, rest = parse(args)
    if len(rest) < 2:
        sys.exit('usage: pscp [-r] [-pw password | -pwfile file] source... target')
    paths = []
    for p in rest:
        if ':' in p and '@' in p.split(':')[0]:
            host, path = p.split(':', 1)
            login(opts, host)
            p = remote_path(path)
        paths.append(p)
    srcs = []
    for p in paths[:-1]:
        found = sorted(glob.glob(p))
        if not found:
            sys.stderr.write('pscp: %s: No such file or directory\n' % p)
            sys.exit(1)
        srcs += found
    sys.exit(subprocess.call(['cp', '-r' if '-r' in opts else '-p'] + srcs + [paths[-1]]))


if __name__ == '__main__':
    {'pssh': pssh, 'pscp': pscp}[sys.argv[1]](sys.argv[2:])
