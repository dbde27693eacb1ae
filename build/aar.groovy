// Runs in the generate-sources phase (gmavenplus). Maven puts no AAR on a class path: this takes
// classes.jar, res/ and the package name out of each AAR dependency, swaps the AAR for its
// classes.jar, has Debian's aapt build R for the app and every library package together with the
// resource APK, and writes the config that Robolectric reads to load them.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def resDirs = []
def packages = [] as LinkedHashSet

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aars, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = jarHandler
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        // Debian's aapt knows the framework of API 29: newer syntax and attributes are rewritten.
        def fixed = new File(dir, 'res-aapt')
        def macros = [:]
        res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            if (f.parentFile.name.startsWith('values')) {
                (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
            }
        }
        res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            def api = (f.parentFile.name =~ /-v(\d+)$/)
            if (api && (api[0][1] as int) > 29) return
            def out = new File(fixed, f.path.substring(res.path.length()))
            out.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) {
                out.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                        .replaceAll(/\s*android:lStar="[^"]*"/, '')
                        .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')
                        .replaceAll(/\s*<macro name="[^"]+">[^<]*<\/macro>/, '')
                        .replaceAll(/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
                        .replaceAll(/"@id\//, '"@+id/')
                        .replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { m, name -> macros[name] }
            } else out.bytes = f.bytes
        }
        resDirs << fixed
    }
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}
packages.remove('fs.stigma.driver')

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml", '-I', project.properties['framework.res'],
           '-J', gen.path, '-F', "$target/app.ap_", '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').isDirectory()) cmd += ['-A', "$base/src/main/assets"]
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.collect { it.toString() }.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")
project.addCompileSourceRoot(gen.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=fs.stigma.driver
"""
