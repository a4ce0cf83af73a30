import java.io.*;
import java.nio.file.*;
import java.util.Collections;
import java.util.zip.*;

/** Args: (aarDir outDir)+. Extracts each AAR's classes.jar and libs/*.jar into outDir. */
class ExplodeAars {
  public static void main(String[] args) throws IOException {
    // A trailing unpaired argument is ignored; with three arguments only the first pair runs.
    for (int i = 0; i + 1 < args.length; i += 2) {
      Path out = Path.of(args[i + 1]).toAbsolutePath().normalize();
      File[] aars = new File(args[i]).listFiles((d, n) -> n.endsWith(".aar"));
      // listFiles gives null when the path is not a readable directory, so that pair is skipped.
      if (aars == null) continue;
      for (File aar : aars) {
        try (ZipFile zip = new ZipFile(aar)) {
          for (ZipEntry e : Collections.list(zip.entries())) {
            String n = e.getName();
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
              try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) { explode(jar, out); }
            }
          }
        }
      }
    }
  }

  static void explode(ZipInputStream jar, Path out) throws IOException {
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      String n = e.getName();
      // Every jar carries its own manifest and descriptor, and in the shared output they would
      // replace one another.
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
      Path p = out.resolve(n).normalize();
      // A name such as ../x resolves outside out after normalize and is skipped.
      if (!p.startsWith(out)) continue;
      Files.createDirectories(p.getParent());
      // Copies only the current entry; a later jar's file with the same path replaces an earlier
      // one.
      Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
