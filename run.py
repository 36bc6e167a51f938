#!/usr/bin/env python3
"""Starts the program in an Eclipse 4.34 workbench (Equinox launcher).

Builds the bundle (mvn package, tests skipped), copies the run-time jars from the local Maven
repository, installs the Eclipse platform jars as bundles (adding OSGi headers to the CSS engine's
plain jars), puts every other library on the application bundle's Bundle-ClassPath, writes
target/run/configuration/config.ini and launches. The working directory is target/run (it holds
w_config/, history.xml and recentlyOpend.xml). Extra arguments go to the launcher.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(ROOT, 'target', 'run')
JARS = os.path.join(RUN, 'jars')
PLUGINS = os.path.join(RUN, 'plugins')
APP = os.path.join(ROOT, 'target', 'classes')
TWITTER = 'http://127.0.0.1:8095/'
# plain jars that the e4 CSS engine requires by bundle name: (file prefix, symbolic name, version)
WRAP = [('batik-css-', 'org.apache.batik.css', '1.17.0'), ('batik-util-', 'org.apache.batik.util', '1.17.0'),
        ('batik-constants-', 'org.apache.batik.constants', '1.17.0'), ('batik-i18n-', 'org.apache.batik.i18n', '1.17.0'),
        ('batik-shared-resources-', 'org.apache.batik.shared.resources', '1.17.0'),
        ('xmlgraphics-commons-', 'org.apache.xmlgraphics', '2.9.0'), ('xml-apis-ext-', 'org.w3c.dom.ext', '1.3.4')]
# jars installed as bundles; everything else is a library of the application bundle
PLATFORM = re.compile(r'^(org\.eclipse\.(?!birt)|org\.osgi\.|org\.apache\.felix|org\.w3c\.css\.sac|osgi\.annotation|gef-|draw2d-|'
                      r'commons-jxpath|commons-io|bc(pg|prov|util)-|icu4j|jakarta\.(annotation|inject)|jna|xz-)')
START = {'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.common': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}


def wrap(src, dest, name, version):
    """Copies a plain jar adding the OSGi headers that export all its packages."""
    with zipfile.ZipFile(src) as z:
        pkgs = sorted({os.path.dirname(n).replace('/', '.') for n in z.namelist()
                       if n.endswith('.class') and '/' in n})
        headers = [('Manifest-Version', '1.0'), ('Bundle-ManifestVersion', '2'), ('Bundle-SymbolicName', name),
                   ('Bundle-Version', version), ('DynamicImport-Package', '*'),
                   ('Export-Package', ','.join('%s;version=%s' % (p, version) for p in pkgs))]
        mf = ''
        for key, value in headers:
            if not value:
                continue
            line = key + ': ' + value
            mf += '\r\n '.join(line[i:i + 70] for i in range(0, len(line), 70)) + '\r\n'
        with zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as out:
            out.writestr('META-INF/MANIFEST.MF', mf)
            for n in z.namelist():
                if n != 'META-INF/MANIFEST.MF' and not n.endswith(('.SF', '.RSA', '.DSA')):
                    out.writestr(n, z.read(n))


def main():
    subprocess.run(['mvn', '-B', '-q', '-DskipTests', 'package', 'dependency:copy-dependencies',
                    '-DincludeScope=runtime', '-DoutputDirectory=' + JARS], cwd=ROOT, check=True)
    shutil.rmtree(PLUGINS, ignore_errors=True)
    lib = os.path.join(APP, 'lib')
    shutil.rmtree(lib, ignore_errors=True)
    os.makedirs(PLUGINS)
    os.makedirs(lib)
    bundles, libs = [], []
    for f in sorted(os.listdir(JARS)):
        src = os.path.join(JARS, f)
        w = [x for x in WRAP if f.startswith(x[0])]
        if w:
            dest = os.path.join(PLUGINS, w[0][1] + '_' + w[0][2] + '.jar')
            wrap(src, dest, w[0][1], w[0][2])
        elif PLATFORM.match(f):
            dest = os.path.join(PLUGINS, f)
            shutil.copy(src, dest)
        else:
            shutil.copy(src, os.path.join(lib, f))
            libs.append('lib/' + f)
            continue
        bundles.append(dest)
    # the stand-in for JFace's removed Assert (stubs/) joins org.eclipse.jface as a fragment, where GEF sees it
    fragment = os.path.join(PLUGINS, 'org.eclipse.jface.assert_1.0.0.jar')
    with zipfile.ZipFile(fragment, 'w') as out:
        out.writestr('META-INF/MANIFEST.MF', 'Manifest-Version: 1.0\r\nBundle-ManifestVersion: 2\r\n'
                     'Bundle-SymbolicName: org.eclipse.jface.assert\r\nBundle-Version: 1.0.0\r\n'
                     'Fragment-Host: org.eclipse.jface\r\n')
        out.write(os.path.join(APP, 'org', 'eclipse', 'jface', 'util', 'Assert.class'), 'org/eclipse/jface/util/Assert.class')
    bundles.append(fragment)
    with open(os.path.join(ROOT, 'src', 'main', 'resources', 'META-INF', 'MANIFEST.MF')) as m:
        manifest = m.read().rstrip('\n')
    with open(os.path.join(APP, 'META-INF', 'MANIFEST.MF'), 'w') as m:
        m.write(manifest + '\nBundle-ClassPath: .,\n ' + ',\n '.join(libs) + '\n')
    framework = [b for b in bundles if os.path.basename(b).startswith('org.eclipse.osgi-')][0]
    entries = []
    for b in bundles + [APP]:
        if b == framework or 'equinox.launcher' in b:
            continue
        name = re.sub(r'[-_][0-9].*$', '', os.path.basename(b))
        entries.append('reference:file:' + b + START.get(name, ''))
    conf = os.path.join(RUN, 'configuration')
    os.makedirs(conf, exist_ok=True)
    arch = {'amd64': 'x86_64', 'x86_64': 'x86_64', 'aarch64': 'aarch64'}[os.uname().machine]
    with open(os.path.join(conf, 'config.ini'), 'w') as c:
        c.write('osgi.framework=file:%s\nosgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n'
                'eclipse.application=WolfDBManagerID.application\neclipse.product=WolfDBManagerID.product\n'
                'eclipse.ignoreApp=false\nosgi.noShutdown=false\nosgi.ws=gtk\nosgi.os=linux\nosgi.arch=%s\n'
                'org.osgi.framework.bootdelegation=*\n' % (framework, ','.join(entries), arch))
    launcher = [b for b in bundles if 'equinox.launcher' in b][0]
    # the Twitter and Evernote stand-ins (stubs/, README): the Twitter service's URLs and the trust store
    # holding the certificate of the Evernote service's key
    jvm = ['-Dtwitter4j.%s=%s%s' % (k, TWITTER, v) for k, v in (('restBaseURL', '1.1/'),
           ('oauth.requestTokenURL', 'oauth/request_token'), ('oauth.authorizationURL', 'oauth/authorize'),
           ('oauth.accessTokenURL', 'oauth/access_token'), ('oauth.authenticationURL', 'oauth/authenticate'))]
    trust = os.path.join(ROOT, 'target', 'evernote', 'truststore.p12')
    if os.path.exists(trust):
        jvm += ['-Djavax.net.ssl.trustStore=' + trust, '-Djavax.net.ssl.trustStorePassword=changeit']
    sys.exit(subprocess.run(['java'] + jvm + ['-jar', launcher, '-configuration', conf, '-data',
                             os.path.join(RUN, 'workspace')] + sys.argv[1:], cwd=RUN).returncode)


if __name__ == '__main__':
    main()
