// Android libraries (AARs) and resources for a Maven build; run by gmavenplus in generate-sources.
//  1. Resolves the project's dependencies again with Maven's resolver, this time following the
//     dependencies of <type>aar</type> entries (the pom excludes them from Maven's own resolution:
//     Gradle-published POMs name AARs without <type>aar</type>, which Maven would look up as jars).
//     An artifact whose POM says <packaging>aar</packaging> is taken as an AAR; the highest
//     requested version wins (as in Gradle); <dependencyManagement> pins versions.
//  2. Unpacks each AAR under target/aars/ and puts classes.jar and libs/*.jar on the compile,
//     test and runtime class paths (with the AAR's scope) by replacing the project's resolved
//     artifacts, which every later mojo (kotlin, javac, surefire) reads.
//  3. Copies the libraries' res/ into aapt v1 syntax (target/aars-res/), adds stub "android"
//     packages for framework symbols newer than API 29, runs Debian's aapt: target/<final>.ap_,
//     R.java for the app, R.txt; writes R classes for library packages from their R.txt.
//  4. Writes com/android/tools/test_config.properties for Robolectric.
import org.apache.maven.RepositoryUtils
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.artifact.DefaultArtifactType
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyGraphTransformationContext
import org.eclipse.aether.graph.DependencyNode
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.DependencyRequest
import org.eclipse.aether.util.graph.transformer.*
import org.eclipse.aether.util.graph.transformer.ConflictResolver

def repoSystem = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def types = repoSession.artifactTypeRegistry

def roots = project.dependencies.collect { d ->
  def dep = RepositoryUtils.toDependency(d, types)
  if (d.type == 'aar') dep = dep.setExclusions(dep.exclusions.findAll { !(it.groupId == '*' && it.artifactId == '*') })
  dep
}
// Gradle-published POMs often name an AAR without <type>aar</type>; manage both spellings.
def managed = (project.dependencyManagement?.dependencies ?: []).collectMany { d ->
  def dep = RepositoryUtils.toDependency(d, types)
  d.type == 'aar' ? [dep, dep.setArtifact(new DefaultArtifact(d.groupId, d.artifactId, d.classifier ?: '', 'jar', d.version))] : [dep]
}
def req = new CollectRequest(roots, managed, project.remoteProjectRepositories)
req.rootArtifact = RepositoryUtils.toArtifact(project.artifact)
def raw = new DefaultRepositorySystemSession(repoSession)
raw.dependencyGraphTransformer = null
DependencyNode root = repoSystem.collectDependencies(raw, req).root

def packagingCache = [:]
def packagingOf = { a ->
  def key = "${a.groupId}:${a.artifactId}:${a.version}"
  if (!packagingCache.containsKey(key)) {
    try {
      def pom = repoSystem.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(a.groupId, a.artifactId, '', 'pom', a.version), project.remoteProjectRepositories, null)).artifact.file
      def m = (pom.text =~ /(?s)<packaging>\s*([^<\s]+)\s*<\/packaging>/)
      packagingCache[key] = m.find() ? m.group(1) : 'jar'
    } catch (org.eclipse.aether.resolution.ArtifactResolutionException e) {
      packagingCache[key] = 'jar'   // no POM: resolving the artifact below reports it
    }
  }
  packagingCache[key]
}
def seen = [] as Set
def fix
fix = { DependencyNode n ->
  if (!seen.add(System.identityHashCode(n))) return
  def a = n.artifact
  if (n.dependency != null && a.extension == 'jar' && a.classifier == '' && packagingOf(a) == 'aar') {
    n.artifact = new DefaultArtifact(a.groupId, a.artifactId, '', 'aar', a.version, new DefaultArtifactType('aar'))
  }
  n.children.each { fix(it) }
}
fix(root)

// Gradle-like conflict resolution: the highest requested version wins.
class HighestVersionSelector extends ConflictResolver.VersionSelector {
  void selectVersion(ConflictResolver.ConflictContext ctx) {
    ctx.winner = ctx.items.max { it.node.version }
  }
}
def tctx = new DependencyGraphTransformationContext() {
  private final Map m = [:]
  org.eclipse.aether.RepositorySystemSession getSession() { repoSession }
  Object get(Object k) { m.get(k) }
  Object put(Object k, Object v) { m.put(k, v) }
}
root = new ChainedDependencyGraphTransformer(
    new ConflictResolver(new HighestVersionSelector(), new JavaScopeSelector(), new SimpleOptionalitySelector(), new JavaScopeDeriver()),
    new JavaDependencyContextRefiner()).transformGraph(root, tctx)
repoSystem.resolveDependencies(repoSession, new DependencyRequest(root, null))

def resolved = new LinkedHashSet<org.apache.maven.artifact.Artifact>()
RepositoryUtils.toArtifacts(resolved, root.children, [project.artifact.id], null)

// Unpack every AAR and put its classes.jar and libs/*.jar on the class path with the AAR's scope.
def aarDir = new File(project.build.directory, 'aars')
def libraries = []   // [package, dir] in dependency order
def result = new LinkedHashSet<org.apache.maven.artifact.Artifact>()
def addJar = { org.apache.maven.artifact.Artifact aar, File jar, String classifier ->
  def ja = new DefaultArtifact(aar.groupId, aar.artifactId, classifier, 'jar', aar.version, types.get('jar')).setFile(jar)
  def ma = RepositoryUtils.toArtifact(ja)
  ma.scope = aar.scope
  ma.optional = aar.optional
  ma.dependencyTrail = aar.dependencyTrail
  result << ma
}
resolved.each { a ->
  result << a
  if (a.type != 'aar') return
  def dir = new File(aarDir, "${a.groupId}/${a.artifactId}-${a.version}")
  def stamp = new File(dir, '.unpacked')
  if (!stamp.exists() || stamp.text != a.file.absolutePath + a.file.lastModified()) {
    dir.deleteDir(); dir.mkdirs()
    def zip = new java.util.zip.ZipFile(a.file)
    zip.entries().each { e ->
      def out = new File(dir, e.name)
      if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw new IllegalStateException("bad entry ${e.name} in ${a}")
      if (e.directory) { out.mkdirs(); return }
      out.parentFile.mkdirs()
      zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
    }
    zip.close()
    stamp.text = a.file.absolutePath + a.file.lastModified()
  }
  def classes = new File(dir, 'classes.jar')
  if (classes.exists()) addJar(a, classes, '')
  (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort() ?: []).each { addJar(a, it, 'libs-' + it.name - ~/\.jar$/) }
  def manifest = new File(dir, 'AndroidManifest.xml')
  def pkg = manifest.exists() ? ((manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }) : null
  libraries << [artifact: a, pkg: pkg, dir: dir]
}
// Maven re-filters resolvedArtifacts for every mojo (by its resolution scope): replace those.
project.setResolvedArtifacts(result)
new File(aarDir, 'classpath.txt').text = result.findAll { it.artifactHandler.addedToClasspath }.collect { "${it.scope}\t${it.id}\t${it.file}" }.join('\n') + '\n'
new File(aarDir, 'libraries.txt').text = libraries.collect { "${it.artifact.id}\t${it.pkg}\t${it.dir}" }.join('\n') + '\n'

// ---------------------------------------------------------------------------------------------
// Resources: copy each library's res/ into a form Debian's aapt (v1) accepts.
// aapt2-only syntax is rewritten to its aapt v1 equivalent:
//   <id name=".."/>                 -> <item type="id" name=".."/>
//   <macro name="m">v</macro>       -> removed; every @macro/m is replaced by v
//   <aapt:attr name="a">X</aapt:attr> (inline XML) -> X moved into its own file, a="@type/file__N"
//   an attr listed twice in one declare-styleable -> listed once; format="" dropped from android: attrs
//   @id/x in layouts etc. (forward references)  -> @+id/x
//   <dimen name="d">30%</dimen>     -> <item name="d" type="dimen" format="fraction">30%</item>
// ---------------------------------------------------------------------------------------------
def resLibraries = libraries.findAll { it.artifact.scope != 'test' && new File(it.dir, 'res').isDirectory() }
def macros = [:]
resLibraries.each { lib ->
  new File(lib.dir, 'res').eachDirMatch(~/values.*/) { vd ->
    vd.eachFileMatch(~/.*\.xml/) { f ->
      (f.getText('UTF-8') =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { all, n, v -> macros[n] = v.trim() }
    }
  }
}
def expandMacros
expandMacros = { String text, int depth = 0 ->
  if (depth > 10) throw new IllegalStateException('macro recursion')
  def out = text.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n ->
    if (!macros.containsKey(n)) throw new IllegalStateException("undefined @macro/${n}")
    macros[n]
  }
  out.contains('@macro/') ? expandMacros(out, depth + 1) : out
}
def fixValues = { String text ->
  text = text.replaceAll(/(?s)<macro\b[^>]*\/>|<macro\b[^>]*>.*?<\/macro>/, '')
  text = text.replaceAll(/<id(\s)/, '<item type="id"$1').replaceAll(/<\/id>/, '</item>')
  text = text.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
  text.replaceAll(/(?s)(<declare-styleable\b[^>]*>)(.*?)(<\/declare-styleable>)/) { all, open, body, close ->
    def names = [] as Set
    body = body.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"').replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/, '<attr name="$1"')
    open + body.replaceAll(/<attr\s+name="([^"]+)"(\s*\/>)?/) { a, n, selfClosing -> (names.add(n) || !selfClosing) ? a : '' } + close
  }
}
def AAPT_NS = 'http://schemas.android.com/aapt'
def extractInline = { File file, String resType ->
  def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance()
  dbf.namespaceAware = true
  def doc = dbf.newDocumentBuilder().parse(file)
  def list = doc.getElementsByTagNameNS(AAPT_NS, 'attr')
  def els = (0..<list.length).collect { list.item(it) }
  def depth = { n -> int d = 0; while (n.parentNode != null) { n = n.parentNode; d++ }; d }
  els.sort { -depth(it) }
  def base = file.name - ~/\.xml$/
  def rootNs = doc.documentElement.attributes.with { at -> (0..<at.length).collect { at.item(it) }.findAll { it.nodeName.startsWith('xmlns') } }
  def tf = javax.xml.transform.TransformerFactory.newInstance()
  els.eachWithIndex { el, i ->
    def child = (0..<el.childNodes.length).collect { el.childNodes.item(it) }.find { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE }
    def name = "${base}__${i}"
    def nd = dbf.newDocumentBuilder().newDocument()
    def copy = nd.importNode(child, true)
    nd.appendChild(copy)
    rootNs.each { ns -> if (!copy.hasAttribute(ns.nodeName)) copy.setAttributeNS('http://www.w3.org/2000/xmlns/', ns.nodeName, ns.nodeValue) }
    tf.newTransformer().transform(new javax.xml.transform.dom.DOMSource(nd), new javax.xml.transform.stream.StreamResult(new File(file.parentFile, name + '.xml')))
    def attr = el.getAttribute('name')
    def prefix = attr.contains(':') ? attr.substring(0, attr.indexOf(':')) : null
    el.parentNode.setAttributeNS(prefix ? el.lookupNamespaceURI(prefix) : null, attr, "@${resType}/${name}")
    el.parentNode.removeChild(el)
  }
  tf.newTransformer().transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(file))
}
def resCopies = new File(project.build.directory, 'aars-res')
resLibraries.each { lib ->
  def src = new File(lib.dir, 'res')
  def dst = new File(resCopies, "${lib.artifact.groupId}/${lib.artifact.artifactId}/res")
  def stamp = new File(dst.parentFile, '.stamp')
  def key = lib.artifact.id + ' ' + lib.artifact.file.lastModified() + ' ' + new File(project.basedir, 'build-tools/android-deps.groovy').lastModified()
  lib.res = dst
  if (stamp.exists() && stamp.text == key) return
  dst.parentFile.deleteDir(); dst.mkdirs()
  src.eachDir { dir ->
    def type = dir.name.split('-')[0]
    def outDir = new File(dst, dir.name); outDir.mkdirs()
    dir.eachFile { f ->
      def out = new File(outDir, f.name)
      if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
      def text = f.getText('UTF-8')
      if (type == 'values') text = fixValues(text)
      else text = text.replaceAll(/="@id\//, '="@+id/')   // aapt v1 rejects forward references to ids
      if (text.contains('@macro/')) text = expandMacros(text)
      out.setText(text, 'UTF-8')
      if (text.contains(AAPT_NS)) extractInline(out, type)
    }
  }
  stamp.text = key
}
new File(aarDir, 'res-dirs.txt').text = resLibraries.collect { "${it.pkg}\t${it.res}" }.join('\n') + '\n'

// ---------------------------------------------------------------------------------------------
// aapt and the API 29 framework: symbols that libraries take from newer framework versions
// (android:lStar, @android:color/system_*) go into small stub "android" packages, with the ids
// they have in the android-all jar the code is compiled and tested against.
// ---------------------------------------------------------------------------------------------
def aaptExe = 'aapt'
def frameworkRes = new File(project.properties['android.framework.res'])
def onPath = { String exe -> System.getenv('PATH').split(File.pathSeparator).any { new File(it, exe).canExecute() } }
if (!onPath(aaptExe) || !frameworkRes.isFile()) {
  def installer = new File(project.basedir, 'build-tools/install-build-deps.sh')
  log.info("aapt or ${frameworkRes} missing: running ${installer}")
  def p = new ProcessBuilder('sh', installer.path).inheritIO().start()
  if (p.waitFor() != 0 || !onPath(aaptExe) || !frameworkRes.isFile())
    throw new IllegalStateException("aapt and ${frameworkRes} are needed: run ${installer} (as root)")
}
def run = { List cmd ->
  def p = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
  def out = p.inputStream.getText('UTF-8')
  int rc = p.waitFor()
  out = out.readLines().findAll { !(it =~ /ResourceType W .*(entry count inconsistent|beyond type entryCount|is larger than entry count)|^warning: Package not found for resource #01/) }.join('\n')
  if (rc != 0) throw new IllegalStateException("${cmd.join(' ')} failed (${rc}):\n${out}")
  out
}
def appRes = new File(project.basedir, 'src/main/res')
def appManifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def resDirs = ([appRes] + resLibraries*.res).findAll { it.isDirectory() }

def fwNames = [] as Set, fwTypeId = [:], fwCount = [:]
int lastTypeIndex = -1
run([aaptExe, 'dump', 'resources', frameworkRes]).eachLine { line ->
  def t = line =~ /^\s+type (\d+) configCount=\d+ entryCount=(\d+)/
  if (t.find()) { lastTypeIndex = t.group(1) as int; fwCount[lastTypeIndex + 1] = t.group(2) as int; return }
  def m = line =~ /spec resource 0x01([0-9a-f]{2})([0-9a-f]{4}) android:(\w+)\/(\S+?):/
  if (m.find()) { fwNames << "${m.group(3)}/${m.group(4)}".toString(); fwTypeId[m.group(3)] = Integer.parseInt(m.group(1), 16) }
}
def used = [] as Set
resDirs.each { rd ->
  rd.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!f.name.endsWith('.xml')) return
    def text = f.getText('UTF-8')
    (text =~ /@android:(\w+)\/([\w.]+)/).each { all, t, n -> used << "${t}/${n}".toString() }
    (text =~ /\?android:(?:attr\/)?(\w+)/).each { all, n -> used << "attr/${n}".toString() }
    (text =~ /[\s<]android:(\w+)\s*=/).each { all, n -> used << "attr/${n}".toString() }
    (text =~ /name="android:(\w+)"/).each { all, n -> used << "attr/${n}".toString() }
  }
}
def missing = (used - fwNames).sort()
def stubApks = [first: null, last: null]
if (missing) {
  def androidAll = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }?.file
  if (androidAll == null) throw new IllegalStateException("framework symbols ${missing} are missing from ${frameworkRes} and no org.robolectric:android-all dependency gives their ids")
  def cl = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
  def attrFormats = [lStar: 'float']
  def stubs = [first: [], last: []]
  missing.each { sym ->
    def (type, name) = sym.split('/', 2)
    int id
    try { id = Class.forName("android.R\$${type}", false, cl).getField(name.replace('.', '_')).getInt(null) }
    catch (ReflectiveOperationException e) { throw new IllegalStateException("@android:${sym} is neither in ${frameworkRes} nor public in ${androidAll.name}") }
    int typeId = (id >> 16) & 0xff, entry = id & 0xffff
    if (fwTypeId[type] != null && fwTypeId[type] != typeId) throw new IllegalStateException("type id of android:${type} differs: ${sym}")
    def value
    switch (type) {
      case 'attr': value = "<attr name=\"${name}\" format=\"${attrFormats[name] ?: 'reference|string|integer|boolean|color|float|dimension|fraction'}\"/>"; break
      case 'color': case 'drawable': value = "<${type} name=\"${name}\">#00000000</${type}>"; break
      case 'dimen': value = "<dimen name=\"${name}\">0dp</dimen>"; break
      case 'integer': value = "<integer name=\"${name}\">0</integer>"; break
      case 'bool': value = "<bool name=\"${name}\">false</bool>"; break
      case 'string': value = "<string name=\"${name}\"></string>"; break
      case 'style': value = "<style name=\"${name}\"/>"; break
      case 'id': value = "<item type=\"id\" name=\"${name}\"/>"; break
      default: throw new IllegalStateException("no stub for @android:${sym}")
    }
    // Types whose new entries lie beyond the API 29 entry count go in a stub included before
    // framework-res (aapt takes the first package's entry count); the others in one after it.
    def which = (entry >= (fwCount[typeId] ?: 0)) ? 'first' : 'last'
    stubs[which] << value + String.format('<public type="%s" name="%s" id="0x%08x"/>', type, name, id)
  }
  stubs.each { which, entries ->
    if (!entries) return
    def dir = new File(project.build.directory, "android-stubs/${which}")
    dir.deleteDir(); new File(dir, 'res/values').mkdirs()
    new File(dir, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
    new File(dir, 'res/values/values.xml').text = "<resources>\n${entries.join('\n')}\n</resources>\n"
    run([aaptExe, 'package', '-f', '-x', '-M', new File(dir, 'AndroidManifest.xml'), '-S', new File(dir, 'res'), '-F', new File(dir, 'android-stub.apk')])
    stubApks[which] = new File(dir, 'android-stub.apk')
  }
  log.info("aapt: ${missing.size()} framework symbols newer than ${frameworkRes.name} taken from ${androidAll.name}")
}

// ---------------------------------------------------------------------------------------------
// aapt package: the resource APK Robolectric loads, and R.java for the app; R classes for the
// libraries are then written from each AAR's R.txt with the values aapt gave.
// ---------------------------------------------------------------------------------------------
def genDir = new File(project.build.directory, 'generated-sources/r')
genDir.deleteDir(); genDir.mkdirs()
def apk = new File(project.build.directory, "${project.build.finalName}.ap_")

// public.xml may pin a type other than attr to type id 0x01 (aapt2 orders anim before attr).
// aapt v1 aborts with "First type is not attr!" unless attr is type 0x01, so such a type is
// given a free type id S for aapt, and afterwards type ids 0x01 and S are swapped in the
// resource table, in every compiled XML file, in R.txt and in R.java.
def publicTag = /<public\s[^>]*>/
def pinned = [:].withDefault { [] as Set }
if (appRes.isDirectory()) appRes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
  if (!f.parentFile.name.startsWith('values') || !f.name.endsWith('.xml')) return
  (f.getText('UTF-8') =~ publicTag).each { String tag ->
    def t = (tag =~ /type="(\w+)"/), i = (tag =~ /id="0x7f([0-9a-fA-F]{2})[0-9a-fA-F]{4}"/)
    if (t.find() && i.find()) pinned[t.group(1)] << Integer.parseInt(i.group(1), 16)
  }
}
int swapWith = 0
if (pinned.any { t, ids -> t != 'attr' && ids.contains(1) })
  swapWith = pinned['attr'] ? pinned['attr'].first() : (2..255).find { i -> !pinned.values().any { it.contains(i) } }
// aapt gets a copy of src/main/res: with the swap applied to public.xml, and with every public id
// also declared in values (aapt v1 checks public ids before it collects @+id/ from layouts).
def appResCopy = new File(project.build.directory, 'aapt-app-res')
appResCopy.deleteDir()
def publicIds = [] as Set
if (appRes.isDirectory()) appRes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
  def out = new File(appResCopy, appRes.toPath().relativize(f.toPath()).toString())
  out.parentFile.mkdirs()
  if (!f.parentFile.name.startsWith('values') || !f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
  out.setText(f.getText('UTF-8').replaceAll(publicTag) { String tag ->
    def n = (tag =~ /type="id"[^>]*name="(\w+)"|name="(\w+)"[^>]*type="id"/)
    if (n.find()) publicIds << (n.group(1) ?: n.group(2))
    !swapWith ? tag : tag.replaceAll(/id="0x7f([0-9a-fA-F]{2})/) { all, tt ->
      int t = Integer.parseInt(tt, 16)
      String.format('id="0x7f%02x', t == 1 ? swapWith : t == swapWith ? 1 : t)
    }
  }, 'UTF-8')
}
if (publicIds) {
  new File(appResCopy, 'values').mkdirs()
  new File(appResCopy, 'values/zz_aapt_public_ids.xml').setText('<resources>\n' + publicIds.collect { "  <item type=\"id\" name=\"${it}\"/>" }.join('\n') + '\n</resources>\n', 'UTF-8')
}
if (appResCopy.isDirectory()) resDirs[0] = appResCopy

def cmd = [aaptExe, 'package', '-f', '-m', '--auto-add-overlay',
           '-M', appManifest, '-J', genDir, '-F', apk, '--output-text-symbols', project.build.directory]
resDirs.each { cmd += ['-S', it] }
[stubApks.first, frameworkRes, stubApks.last].findAll { it }.each { cmd += ['-I', it] }
([new File(project.basedir, 'src/main/assets')] + resLibraries.collect { new File(it.dir, 'assets') }).findAll { it.isDirectory() }.each { cmd += ['-A', it] }
def out = run(cmd)
out.eachLine { if (it.trim()) log.info("aapt: ${it}") }

if (swapWith) {
  int a = 1, b = swapWith
  final int keep = (int) 0xff00ffffL
  def mapId = { int id ->
    if ((id >>> 24) != 0x7f) return id
    int t = (id >> 16) & 0xff
    (int) (t == a ? ((id & keep) | (b << 16)) : t == b ? ((id & keep) | (a << 16)) : id)
  }
  def u16 = { java.nio.ByteBuffer bb, int o -> bb.getShort(o) & 0xffff }
  def value = { java.nio.ByteBuffer bb, int o ->          // Res_value: size, res0, dataType, data
    int dt = bb.get(o + 3) & 0xff
    if (dt == 0x01 || dt == 0x02 || dt == 0x07 || dt == 0x08) bb.putInt(o + 4, mapId(bb.getInt(o + 4)))
  }
  def typeId = { java.nio.ByteBuffer bb, int o ->
    int t = bb.get(o) & 0xff
    if (t == a) bb.put(o, (byte) b) else if (t == b) bb.put(o, (byte) a)
  }
  def swapArsc = { byte[] data ->
    def bb = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN)
    for (int p = u16(bb, 2); p < bb.getInt(4); p += bb.getInt(p + 4)) {
      if (u16(bb, p) != 0x0200 || bb.getInt(p + 8) != 0x7f) continue          // RES_TABLE_PACKAGE_TYPE
      int sp = p + bb.getInt(p + 268)                                          // type string pool
      int offs = sp + u16(bb, sp + 2)
      if (Math.max(a, b) > bb.getInt(sp + 8)) throw new IllegalStateException("type id ${b} does not exist")
      int x = bb.getInt(offs + 4 * (a - 1)); bb.putInt(offs + 4 * (a - 1), bb.getInt(offs + 4 * (b - 1))); bb.putInt(offs + 4 * (b - 1), x)
      int end = p + bb.getInt(p + 4)
      for (int c = p + u16(bb, p + 2); c < end; c += bb.getInt(c + 4)) {
        int ct = u16(bb, c)
        if (ct == 0x0202) typeId(bb, c + 8)                                    // RES_TABLE_TYPE_SPEC_TYPE
        if (ct != 0x0201) continue                                             // RES_TABLE_TYPE_TYPE
        typeId(bb, c + 8)
        boolean sparse = (bb.get(c + 9) & 0x01) != 0
        int hs = u16(bb, c + 2), n = bb.getInt(c + 12), entries = c + bb.getInt(c + 16)
        for (int i = 0; i < n; i++) {
          int eo = sparse ? u16(bb, c + hs + 4 * i + 2) * 4 : bb.getInt(c + hs + 4 * i)
          if (eo == -1) continue
          int e = entries + eo, esize = u16(bb, e)
          if ((u16(bb, e + 2) & 0x0001) == 0) { value(bb, e + esize); continue }  // simple entry
          bb.putInt(e + 8, mapId(bb.getInt(e + 8)))                             // parent style
          int m = e + esize
          for (int k = bb.getInt(e + 12); k > 0; k--, m += 12) { bb.putInt(m, mapId(bb.getInt(m))); value(bb, m + 4) }
        }
      }
    }
  }
  def swapXml = { byte[] data ->
    def bb = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN)
    for (int p = u16(bb, 2); p < bb.getInt(4); p += bb.getInt(p + 4)) {
      int ct = u16(bb, p), hs = u16(bb, p + 2)
      if (ct == 0x0180) for (int q = p + hs; q < p + bb.getInt(p + 4); q += 4) bb.putInt(q, mapId(bb.getInt(q)))   // resource map
      if (ct == 0x0102) {                                                                                              // start element
        int ext = p + hs, start = u16(bb, ext + 8), size = u16(bb, ext + 10), count = u16(bb, ext + 12)
        for (int i = 0; i < count; i++) value(bb, ext + start + i * size + 12)
      }
      if (ct == 0x0104) value(bb, p + hs + 4)                                                                          // CDATA
    }
  }
  def tmp = new File(apk.path + '.tmp')
  new java.util.zip.ZipFile(apk).withCloseable { zin ->
    new java.util.zip.ZipOutputStream(new FileOutputStream(tmp)).withCloseable { zout ->
      zin.entries().each { e ->
        byte[] data = zin.getInputStream(e).bytes
        if (e.name == 'resources.arsc') swapArsc(data)
        else if (e.name.endsWith('.xml') && data.length > 8 && data[0] == 3 && data[1] == 0 && data[2] == 8 && data[3] == 0) swapXml(data)
        def ne = new java.util.zip.ZipEntry(e.name)
        ne.method = e.method
        if (e.method == java.util.zip.ZipEntry.STORED) {
          def crc = new java.util.zip.CRC32(); crc.update(data)
          ne.size = data.length; ne.compressedSize = data.length; ne.crc = crc.value
        }
        zout.putNextEntry(ne); zout.write(data); zout.closeEntry()
      }
    }
  }
  java.nio.file.Files.move(tmp.toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
  def swapText = { File f ->
    f.setText(f.getText('UTF-8').replaceAll(/0x7f([0-9a-f]{2})([0-9a-f]{4})/) { all, tt, ee ->
      String.format('0x%08x', mapId((int) Long.parseLong("7f${tt}${ee}", 16)))
    }, 'UTF-8')
  }
  swapText(new File(project.build.directory, 'R.txt'))
  genDir.eachFileRecurse(groovy.io.FileType.FILES) { if (it.name == 'R.java') swapText(it) }
  log.info(String.format('aapt: type ids 0x%02x and 0x%02x swapped after aapt (public.xml pins a type other than attr to 0x01)', a, b))
}

def symbols = [:]
new File(project.build.directory, 'R.txt').eachLine { l ->
  def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
  if (m.find()) symbols["${m.group(2)} ${m.group(3)}".toString()] = m.group(4)
}
def libSymbols = [:].withDefault { [:].withDefault { [] as LinkedHashSet } }   // pkg -> type -> lines
int dropped = 0   // symbols an AAR's R.txt lists but the final table lacks (AGP drops them too)
libraries.findAll { it.artifact.scope != 'test' && it.pkg && it.pkg != project.properties['android.package'] }.each { lib ->
  def rtxt = new File(lib.dir, 'R.txt')
  if (!rtxt.isFile()) return
  rtxt.eachLine { l ->
    def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) /
    if (!m.find()) return
    def v = symbols["${m.group(2)} ${m.group(3)}".toString()]
    if (v == null) { dropped++; log.debug("no value for ${lib.pkg}.R.${m.group(2)}.${m.group(3)}"); return }
    libSymbols[lib.pkg][m.group(2)] << "    public static final ${m.group(1)} ${m.group(3)} = ${v};"
  }
}
libSymbols.each { pkg, byType ->
  def f = new File(genDir, pkg.replace('.', '/') + '/R.java')
  f.parentFile.mkdirs()
  f.setText("package ${pkg};\n\npublic final class R {\n  private R() {}\n" + byType.collect { type, lines ->
    "  public static final class ${type} {\n    private ${type}() {}\n${lines.join('\n')}\n  }\n" }.join('') + "}\n", 'UTF-8')
}
project.addCompileSourceRoot(genDir.path)

// Robolectric reads com/android/tools/test_config.properties from the test class path.
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = appManifest.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_custom_package'] = project.properties['android.package']
cfg.withWriter('ISO-8859-1') { props.store(it, 'written by build-tools/android-deps.groovy') }
log.info("android: ${libraries.size()} AARs, ${libSymbols.size()} library R classes (${dropped} R.txt symbols not in the table), resources in ${apk.name}")

// ---------------------------------------------------------------------------------------------
// Sources: stubs/ holds the stand-ins for outside SDKs (ads, analytics, billing): a second root.
// ---------------------------------------------------------------------------------------------
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)
