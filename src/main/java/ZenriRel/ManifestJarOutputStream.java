/*
 * Writes Jar archives on top of ZipArchiveWriter by making sure META-INF/ and META-INF/MANIFEST.MF
 * head the entry list. H() inserts whichever entry is missing at the front, stores manifestContent
 * into the manifest entry when it is set, and raises manifestWritePending and manifestEmpty before
 * the base class runs. During writing, a(int, ArchiveOutputStream) consumes those two flags to
 * emit the directory entry with its extra data and, for an empty manifest, a default version text.
 * a(int) pushes custom content into an existing manifest. h() reads the manifest text back after
 * the base step, and n() resets content and encoding.
 */
package ZenriRel;

import java.io.IOException;

/**
 * Extension of ZipArchiveWriter that has added MANIFEST.MF support for Jar files.
 * Use this in place of ZipArchiveWriter when creating a Jar file.
 * 
 * The manifest file contents can be set with the encodePassword method.
 *
 */
@SuppressWarnings("unchecked")
public class ManifestJarOutputStream extends ZipArchiveWriter {
	private String manifestContent = "";
	/**
	 * Both flags are set in H() and cleared in a(int, ArchiveOutputStream) once their entry is
	 * written, so each special entry is produced once per H() call.
	 */
	private boolean manifestWritePending;
	private boolean manifestEmpty;
	/**
	 * Four bytes attached as extra data to the META-INF/ entry, filled once by getEncodingName in
	 * the constructor.
	 */
	private byte[] extraFieldData;
	
	private void getEncodingName () {
		extraFieldData = new byte[4];
		extraFieldData[0] = (byte)0xfe;
		extraFieldData[1] = (byte)0xca;
		extraFieldData[2] = (byte)0;
		extraFieldData[3] = (byte)0;
	}
	public ManifestJarOutputStream (Object oOut, Object key) {
		super(oOut, key);
		getEncodingName();
		
		// The encoding is set to UTF-8 here and set again by n().
		i("UTF-8");

		if (oOut instanceof SessionHandle) w = (SessionHandle) oOut;
	}

	private byte[] createManifestBytes () {
		// Default manifest text, the version header followed by a blank line, written only when
		// the manifest entry's content is empty.
		return StringUtil2.j("Manifest-Version: 1.0" + '\n' + '\n');
	}

	/**
	 *  Returns the content of the manifest as a string.
	 */
	public String getArchivePosition () {
		return (manifestContent);
	}
	
	/**
	 * Sets the content of the manifest file.
	 * 
	 * @param bestPasswordCharacter - the manifest file content.
	 */
	public void encodePassword(String bestPasswordCharacter) throws ApiException {
		if (i == 2) {
			b(125, "Component is busy.");
		}
		
		// The stored value is what H() and a(int) later read; an empty string means no custom
		// manifest.
		manifestContent = l(bestPasswordCharacter);
	}
	
	@Override
	protected void m() {
		// Entries are OsExtension, which every cast on b in this class depends on.
		b.add(new OsExtension ());
	}
	
	/**
	 * Ensure that a manifest file exists in the directory info list.
	 */
	@Override
	public void H() throws ApiException {
		if (p()) {
			b(125, "Component is busy.");
		}

		int metaInfoIndex = -1;
		int manifestIndex = -1;
		
		// The scan stops as soon as both entries are found. Names are compared upper-cased, with
		// or without a leading slash.
		for (int i = 0; i < b.size() && (metaInfoIndex == -1 || manifestIndex == -1); i++) {
			String curfile = ((OsExtension) b.elementAt(i)).h();
			
			if (curfile.toUpperCase().equals("META-INF/")) {
				metaInfoIndex = i;
			}
			else if (curfile.toUpperCase().equals("/META-INF/")) {
				metaInfoIndex = i;
			}
			else if (curfile.toUpperCase().equals("META-INF/MANIFEST.MF")) {
				manifestIndex = i;
			}
			else if (curfile.toUpperCase().equals("/META-INF/MANIFEST.MF")) {
				manifestIndex = i;
			}
		}

		// The manifest is inserted first and META-INF/ then goes in front of it, so a list
		// [a.class] becomes [META-INF/, META-INF/MANIFEST.MF, a.class].
		if (manifestIndex == -1) {
			b.add(0, new OsExtension ());
			
			((OsExtension) b.elementAt(0)).b("META-INF/MANIFEST.MF");
			((OsExtension) b.elementAt(0)).c(manifestContent);
			((OsExtension) b.elementAt(0)).a(32);
			((OsExtension) b.elementAt(0)).a("");
			manifestIndex = 0;
		}
		
		if (metaInfoIndex == -1) {
			b.add(0, new OsExtension ());
			
			((OsExtension) b.elementAt(0)).b("META-INF/");
			((OsExtension) b.elementAt(0)).c("");
			((OsExtension) b.elementAt(0)).a(16);
			((OsExtension) b.elementAt(0)).a("");
			// Inserting at index 0 shifts the manifest, including one found by the scan, one place
			// down, so manifestIndex must follow it.
			manifestIndex++;
		}
		
		if (!manifestContent.equals("")) {
			((OsExtension) b.elementAt(manifestIndex)).c(manifestContent);
		}
		
		manifestWritePending = true;
		// This is computed after the content update above, so only an entry whose l() is still
		// empty gets the default manifest text.
		manifestEmpty = (((OsExtension) b.elementAt(manifestIndex)).l().equals(""));
		
		super.H();
	}


	/**
	 * Reads the manifest content from the entry list.
	 */
	@Override
	public void h() throws ApiException {
		super.h();
		// Resetting before the scan leaves the content empty when no manifest is listed. The first
		// match, with or without a leading slash, wins.
		manifestContent = "";
		
		for (int i = 0; i < b.size(); i++) {
			String curFile = ((OsExtension) b.elementAt(i)).h().toUpperCase();
			
			if (curFile.equals("META-INF/MANIFEST.MF")) {
				manifestContent = ((OsExtension) b.elementAt(i)).l();
				return;
			}
			if (curFile.equals("/META-INF/MANIFEST.MF")) {
				manifestContent = ((OsExtension) b.elementAt(i)).l();
				return;
			}
		}
	}
		
	/**
	 * Writes the META-INF/ directory and a default manifest when pending, otherwise the entry itself.
	 */
	@Override
	protected void a(int file, ArchiveOutputStream zos) throws IOException, ApiException  {
		String filename = ((OsExtension) b.elementAt(file)).h().toUpperCase();
		
		// Only upper-cased names without a leading slash are matched here, unlike the checks in
		// H() and a(int).
		if (manifestWritePending && filename.equals("META-INF/")){
			notifyQuestion(file, new boolean[]{false});
			manifestWritePending = false;
			ArchiveEntry archiveEntry = new ArchiveEntry ("META-INF/");
			archiveEntry.c(extraFieldData);
			archiveEntry.a(8);
			archiveEntry.F();
			archiveEntry.f(16);
			
			zos.a(archiveEntry);
			zos.i();

			g(file);
			return;
		}
		
		if (manifestEmpty && filename.equals("META-INF/MANIFEST.MF")){
			notifyQuestion(file, new boolean[]{false});
			manifestEmpty = false;
			ArchiveEntry archiveEntry = new ArchiveEntry ("META-INF/MANIFEST.MF");
			archiveEntry.a(8);
			archiveEntry.F();
			
			zos.a(archiveEntry);
			byte[] manifest = createManifestBytes();
			zos.write(manifest, 0, manifest.length);
			zos.i();

			g(file);
			return;
		}
		super.a(file, zos);
	}
	
	@Override
	protected void a(int file) throws ApiException {
		String filename = ((OsExtension) b.elementAt(file)).h().toUpperCase();
		
		if (filename.equals("META-INF/MANIFEST.MF") || filename.equals("/META-INF/MANIFEST.MF")) {
			// Custom content replaces the stored manifest only when manifestContent is non-empty
			// and k is false. An IOException is handed to a(ioe), and the base method is then
			// skipped.
			if (!manifestContent.equals("") && !k) {
				try {
					a(((OsExtension) b.elementAt(file)).l(), manifestContent, zipFile.c(file),
						zipFile.b(file).G(), file,
						((OsExtension) b.elementAt(file)).A());
					return;
				} catch (IOException ioe) {
					a(ioe);	
					return;
				}
			}
		}
		
		super.a(file);
	}
	
	@Override
	public void n()
	throws ApiException{
		super.n();
		
		// Content is cleared through encodePassword after the base reset, so it goes through the
		// same busy check as a direct call.
		encodePassword("");
		i("UTF-8");
		
	}
}
