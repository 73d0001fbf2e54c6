#!/usr/bin/env python3
"""Dev-time helper: flatten Android (AAR) dependency graphs into a Maven lock list.

Maven cannot resolve Gradle-published AAR graphs as-is: many POMs name an AAR
dependency without <type>aar</type> (Maven then looks for a .jar that does not
exist) and some use hard ranges like [1.3.6] that Maven refuses to mediate.
This script walks the POMs like Gradle does (jar/aar treated alike, highest
version wins unless --force pins it, hard ranges treated as plain versions) and prints one
<dependency> per artifact with the right <type> and a *:* exclusion, to paste
into pom.xml.  Missing POMs are fetched with one `mvn dependency:get` each.

usage: lockdeps.py [--scope test] [--force g:a:v]... g:a:v [g:a:v ...]  > deps.xml
"""
import os, re, subprocess, sys, xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_path(g, a, v):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")


def fetch(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(["mvn", "-q", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom",
                        "-Dtransitive=false"], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return p


def vkey(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        out.append((1, int(p), "") if p.isdigit() else (0, 0, p))
    return out


def clean_version(v):
    v = v.strip()
    m = re.fullmatch(r"[\[(]([^,\])]+)[\])]", v)  # [1.3.6]
    if m:
        return m.group(1)
    if "," in v:  # [a,b) -> take lower bound
        return re.sub(r"[\[\]()]", "", v.split(",")[0]) or re.sub(r"[\[\]()]", "", v.split(",")[1])
    return v


def t(e, name):
    x = e.find(NS + name)
    return x.text.strip() if x is not None and x.text else None


_cache = {}


def read_pom(g, a, v):
    key = (g, a, v)
    if key in _cache:
        return _cache[key]
    p = fetch(g, a, v)
    if not os.path.exists(p):
        sys.stderr.write(f"!! no pom for {g}:{a}:{v}\n")
        _cache[key] = ("jar", [])
        return _cache[key]
    root = ET.parse(p).getroot()
    props = {"project.version": v, "project.groupId": g, "pom.version": v}
    mgmt = {}
    par = root.find(NS + "parent")
    if par is not None:
        pg, pa, pv = t(par, "groupId"), t(par, "artifactId"), t(par, "version")
        pp = fetch(pg, pa, pv)
        chain = []
        while pp and os.path.exists(pp):
            pr = ET.parse(pp).getroot()
            chain.append(pr)
            q = pr.find(NS + "parent")
            pp = fetch(t(q, "groupId"), t(q, "artifactId"), t(q, "version")) if q is not None else None
        for pr in reversed(chain):
            pe = pr.find(NS + "properties")
            if pe is not None:
                for c in pe:
                    props[c.tag.replace(NS, "")] = (c.text or "").strip()
            dm = pr.find(f"{NS}dependencyManagement/{NS}dependencies")
            if dm is not None:
                for d in dm:
                    mgmt[(t(d, "groupId"), t(d, "artifactId"))] = t(d, "version")
        props["project.parent.version"] = pv
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, "")] = (c.text or "").strip()

    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    packaging = t(root, "packaging") or "jar"
    deps = []
    ds = root.find(NS + "dependencies")
    if ds is not None:
        for d in ds:
            scope = t(d, "scope") or "compile"
            if scope not in ("compile", "runtime") or (t(d, "optional") == "true"):
                continue
            dg, da = sub(t(d, "groupId")), sub(t(d, "artifactId"))
            dv = t(d, "version") or mgmt.get((dg, da))
            if not dv:
                sys.stderr.write(f"!! no version for {dg}:{da} in {g}:{a}:{v}\n")
                continue
            deps.append((dg, da, clean_version(sub(dv))))
    _cache[key] = (packaging, deps)
    return _cache[key]


def main(argv):
    scope, force = "compile", {}
    while argv[:1] in (["--scope"], ["--force"]):
        if argv[0] == "--scope":
            scope = argv[1]
        else:
            g, a, v = argv[1].split(":")
            force[(g, a)] = v
        argv = argv[2:]
    roots = [tuple(x.split(":")) for x in argv]
    sel = {}
    for g, a, v in roots:
        sel[(g, a)] = v
    while True:
        before = dict(sel)
        seen, stack = set(), [(g, a) for g, a, _ in roots]
        while stack:
            ga = stack.pop()
            if ga in seen:
                continue
            seen.add(ga)
            _, deps = read_pom(ga[0], ga[1], sel[ga])
            for dg, da, dv in deps:
                k = (dg, da)
                if k in force:
                    sel[k] = force[k]
                elif k not in sel or vkey(dv) > vkey(sel[k]):
                    sel[k] = dv
                stack.append(k)
        sel = {k: v for k, v in sel.items() if k in seen}
        if sel == before:
            break
    for (g, a), v in sorted(sel.items()):
        packaging, _ = read_pom(g, a, v)
        typ = "aar" if packaging == "aar" else None
        sc = "" if scope == "compile" else f"<scope>{scope}</scope>"
        ty = f"<type>{typ}</type>" if typ else ""
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{ty}{sc}"
              f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")


if __name__ == "__main__":
    main(sys.argv[1:])
