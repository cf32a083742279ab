package ZenriRel;

/**
 * Passes the engine's output calls on to an optional listener. Turns the engine's checked
 * ClientException into ClientRuntimeException for callers.
 */
public class CipherWrapper implements OutputSink {
   private CipherEngine cipher = null;
   private OutputListener listener = null;

   public CipherWrapper() {
      this((OutputListener)null);
   }

   public CipherWrapper(OutputListener listener) {
      this(listener, (Object)null);
   }

   public CipherWrapper(OutputListener listener, Object owner) {
      this.listener = listener;

      try {
         // The wrapper is the engine's output sink, so engine output reaches the listener through
         // the write methods below. A null owner falls back to this wrapper.
         this.cipher = new CipherEngine(this, owner == null?this:owner);
         // The flag stays true while the defaults below are applied, and it is lowered after the
         // catch even if a setter throws. If a setter throws, its exception is swallowed and the
         // remaining defaults are skipped.
         this.cipher.initializing = true;
         this.cipher.setUseHex(false);
         this.cipher.setInputFile("");
         this.cipher.setOverwrite(false);
         this.cipher.setOutputFile("");
         this.cipher.setInputMessage("");
         this.cipher.setOutputMessage("");
         this.cipher.setKeyPassword("");
         // The only non-empty defaults are 3DES encryption, sha-256 hashing and a timeout of 60.
         // Everything else starts empty, false or 0.
         this.cipher.setEncryptionAlgorithm("3DES");
         this.cipher.setCertStore("");
         this.cipher.setCertStorePassword("");
         this.cipher.setCertStoreType(0);
         this.cipher.setCertSubject("");
         this.cipher.setRecipientCert("");
         this.cipher.setRecipientCertStore("");
         this.cipher.setRecipientCertStorePassword("");
         this.cipher.setRecipientCertSubject("");
         this.cipher.setSignerCert("");
         this.cipher.setSignerCertStore("");
         this.cipher.setSignerCertStorePassword("");
         this.cipher.setSignerCertSubject("");
         this.cipher.setSignature("");
         this.cipher.setKey("");
         this.cipher.setDetachedSignature(false);
         this.cipher.setIv("");
         this.cipher.setPublicKey("");
         this.cipher.setPrivateKey("");
         this.cipher.setKeyFile("");
         this.cipher.setKeyFilePassword("");
         this.cipher.setKeyFormat("");
         this.cipher.setSalt("");
         this.cipher.setIncludeCertificate(false);
         this.cipher.setCompress(false);
         this.cipher.setCharset("");
         this.cipher.setDecryptedData("");
         this.cipher.setEncryptedData("");
         this.cipher.setUseBase64(false);
         this.cipher.setSignedData("");
         this.cipher.setHashAlgorithm("sha-256");
         this.cipher.setKeySize(0);
         this.cipher.setUserId("");
         this.cipher.setKeyPassphrase("");
         this.cipher.setTimeout(60);
         this.cipher.setProxyHost("");
         this.cipher.setProxyUser("");
         this.cipher.setConfig("");
      } catch (ClientException ignored) {
      }

      this.cipher.initializing = false;
   }

   public void setPassphrase(String passphrase) {
      try {
         // Each call hands a new ProxyOption to the engine, and the checked exception is rethrown
         // unchecked.
         this.cipher.addOption(new ProxyOption(passphrase));
      } catch (ClientException e) {
         throw new ClientRuntimeException(e);
      }
   }

   public void addEntry(int refIdx, String key, String encryptor, String decryptor) {
      try {
         // Same pattern as setPassphrase, using the four-argument ProxyOption.
         this.cipher.addOption(new ProxyOption(refIdx, key, encryptor, decryptor));
      } catch (ClientException e) {
         throw new ClientRuntimeException(e);
      }
   }

   public String transform(String inText) {
      try {
         // Runs the engine on inText with whatever options and defaults are currently set.
         // Failures surface as ClientRuntimeException.
         return this.cipher.process(inText);
      } catch (ClientException e) {
         throw new ClientRuntimeException(e);
      }
   }

   /**
    * With no listener, this and the other sink methods drop the output silently.
    */
   @Override
   public void writeLine(int level, String text) {
      if(this.listener != null) {
         this.listener.writeLine(level, text);
      }

   }

   @Override
   public void writeWarning(int level, String text) {
      if(this.listener != null) {
         this.listener.writeWarning(level, text);
      }

   }

   @Override
   public void writeError(int level, String text) {
      if(this.listener != null) {
         this.listener.writeError(level, text);
      }

   }

   @Override
   public void setNullFlags(String name, boolean[] nullFields) {
      if(this.listener != null) {
         this.listener.setNullFlags(name, nullFields);
      }

   }

   @Override
   public void writeRow(String text1, String text2, String text3, String text4, String text5, boolean replace) {
      if(this.listener != null) {
         this.listener.writeRow(text1, text2, text3, text4, text5, replace);
      }

   }

   @Override
   public void reportBytes(byte[] contents, String tag1, String tag2, String tag3, boolean[] attributes) {
      if(this.listener != null) {
         this.listener.reportBytes(contents, tag1, tag2, tag3, attributes);
      }

   }

   @Override
   public void reportText(String text) {
      if(this.listener != null) {
         this.listener.reportText(text);
      }

   }

   @Override
   public void writeBlock(int size, long offset, int length, byte[] data) {
      if(this.listener != null) {
         this.listener.writeBlock(size, offset, length, data);
      }

   }
}
