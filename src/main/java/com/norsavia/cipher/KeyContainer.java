/*
 * Holds the AES key and IV tables, loaded from classpath resources when an instance is built. The
 * constructor reads the version list, then splits each version's IV_ and KEY_ resources into
 * 16-byte blocks. Each block is stored in a per-version map under its index formatted with
 * CipherUtil.FORMAT_KEY. Lookups return null when the version does not parse, is invalid, was
 * never loaded or lacks that index. The fixed default key and IV stay available regardless.
 */
package com.norsavia.cipher;

import com.norsavia.cipher.exception.CipherException;
import com.norsavia.cipher.exception.InvalidFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class KeyContainer
{
	/**
	 * The default IV and key come from KeyContants, not from resource files, so they exist even if
	 * loading fails.
	 */
	private final AlgorithmParameterSpec mf_defaultIV;
	
	private final SecretKeySpec nf_defaultKeySPEC;
	
	/**
	 * The outer key is Version.toString(); the inner key is the FORMAT_KEY text of the block
	 * index, counted from 0.
	 */
	private final ConcurrentHashMap<String, ConcurrentHashMap<String, AlgorithmParameterSpec>> mf_mapIV;
	
	private final ConcurrentHashMap<String, ConcurrentHashMap<String, SecretKeySpec>> mf_mapKEY;
	
	/**
	 * Load failures, including an empty version list signalled by CipherException, are only
	 * printed. The instance is still built, and any tables filled before the failure remain.
	 */
	private KeyContainer()
	{
		this.mf_defaultIV = new IvParameterSpec(KeyContants.DEFAULT_IV);
		this.nf_defaultKeySPEC = new SecretKeySpec(KeyContants.DEFAULT_SECRET_KEY, "AES");
		this.mf_mapIV = new ConcurrentHashMap<String, ConcurrentHashMap<String, AlgorithmParameterSpec>>();
		this.mf_mapKEY = new ConcurrentHashMap<String, ConcurrentHashMap<String, SecretKeySpec>>();
			
		try
		{
			ArrayList<Version> lstVersions = this.loadVersionLists();
			
			if ((lstVersions == null) || (lstVersions.isEmpty()))
			{
				throw new CipherException();
			}
			
			this.loadIV(lstVersions);
			this.loadKEY(lstVersions);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronizing on the holder class makes the check and creation atomic. Only a WeakReference
	 * is kept, so once no caller holds the instance it may be collected, and the next call rereads
	 * every resource.
	 */
	public static KeyContainer getInstance()
	{
		KeyContainer objInstance = null;
		
		synchronized (KeyContainerHolder.class)
		{
			if (KeyContainerHolder.ms_instance != null)
			{
				objInstance = KeyContainerHolder.ms_instance.get();
			}
			
			if (objInstance == null)
			{
				objInstance = new KeyContainer();
				KeyContainerHolder.ms_instance = new WeakReference<KeyContainer>(objInstance); 
			}
		}
		
		return objInstance;
	}
	
	/**
	 * With RESOURCE_FORMAT "%s/%s", getResourcePath("version.properties") yields
	 * "/com/norsavia/cipher/resources/version.properties".
	 */
	private String getResourcePath(String i_strValue)
	{
		return String.format(KeyContants.RESOURCE_FORMAT, KeyContants.RESOURCE_PATH, i_strValue);
	}
	
	/**
	 * Returns null, not an empty list, when VERSIONS is absent, gives no usable entries, or has
	 * any entry that Version.toVersion rejects; one bad entry discards the whole list. Pieces for
	 * which DataUtil.toString returns null are skipped.
	 */
	private ArrayList<Version> loadVersionLists() throws IOException
	{
		ArrayList<Version> lstVersions = null;
		InputStream is = this.getClass().getResourceAsStream(this.getResourcePath(KeyContants.RES_VERSION));
		Properties objProperties = new Properties();
		objProperties.load(is);
		is.close();
		
		String strPropertiesValue = DataUtil.toString(objProperties.getProperty(KeyContants.PROP_NAME_VERSIONS));
		
		if (strPropertiesValue != null)
		{
			lstVersions = new ArrayList<Version>();
			
			String[] strVersions = strPropertiesValue.split(",");
			String strTrimmed = null;
			
			for (String strVersion : strVersions)
			{
				strTrimmed = DataUtil.toString(strVersion);
				
				if (strTrimmed != null)
				{
					try
					{
						lstVersions.add(Version.toVersion(strTrimmed));
					}
					catch (Exception e)
					{
						lstVersions = null;
						
						break;
					}
				}
			}
		}
		
		if (lstVersions != null)
		{
			if (lstVersions.isEmpty())
			{
				lstVersions = null;
			}
		}
		
		return lstVersions;
	}
	
	private void loadIV(ArrayList<Version> i_lstVersions) throws IOException
	{
		String strResourcePath = null;
		InputStream is = null;
		AtomicInteger idx = null;
		byte[] bytesData = null;
		ConcurrentHashMap<String, AlgorithmParameterSpec> mapIV = null;
		
		for (Version objVersion : i_lstVersions)
		{
			strResourcePath = this.getResourcePath(String.format("IV_%s", objVersion.toString()));
			is = this.getClass().getResourceAsStream(strResourcePath);
			idx = new AtomicInteger(0);
			bytesData = new byte[KeyContants.KEY_SIZE];
			mapIV = new ConcurrentHashMap<String, AlgorithmParameterSpec>();
			
			// Each full 16-byte read becomes one IV keyed by its running index. The loop ends at
			// the first read returning fewer bytes, so a trailing partial block is ignored; a
			// 40-byte resource gives indices 0 and 1.
			while (is.read(bytesData) == KeyContants.KEY_SIZE)
			{
				mapIV.put(String.format(CipherUtil.FORMAT_KEY, idx.getAndIncrement()), new IvParameterSpec(bytesData));
			}
			is.close();
			
			this.mf_mapIV.put(objVersion.toString(), mapIV);
		}
	}
	
	/**
	 * Mirrors loadIV, reading KEY_ resources and wrapping each 16-byte block as an AES
	 * SecretKeySpec.
	 */
	private void loadKEY(ArrayList<Version> i_lstVersions) throws IOException
	{
		String strResourcePath = null;
		InputStream is = null;
		AtomicInteger idx = null;
		byte[] bytesData = null;
		ConcurrentHashMap<String, SecretKeySpec> mapKEY = null;
		
		for (Version objVersion : i_lstVersions)
		{
			strResourcePath = this.getResourcePath(String.format("KEY_%s", objVersion.toString()));
			is = this.getClass().getResourceAsStream(strResourcePath);
			idx = new AtomicInteger(0);
			bytesData = new byte[KeyContants.KEY_SIZE];
			mapKEY = new ConcurrentHashMap<String, SecretKeySpec>();
			
			while (is.read(bytesData) == KeyContants.KEY_SIZE)
			{
				mapKEY.put(String.format(CipherUtil.FORMAT_KEY, idx.getAndIncrement()), new SecretKeySpec(bytesData, "AES"));
			}
			is.close();
			
			this.mf_mapKEY.put(objVersion.toString(), mapKEY);
		}
	}
	
	/**
	 * A version string rejected with InvalidFormatException gives null instead of an exception.
	 */
	protected AlgorithmParameterSpec getIVSpec(String i_strVersion, String i_strKey)
	{
		AlgorithmParameterSpec spec = null;
		Version objVersion = null;
		
		try
		{
			objVersion = Version.toVersion(i_strVersion);
		}
		catch (InvalidFormatException e)
		{
			return spec;
		}
		
		spec = this.getIVSpec(objVersion, i_strKey);
		 
		return spec;
	}
	
	/**
	 * Null results come from a null or invalid version, a key that DataUtil.toString maps to null,
	 * a version without a table, or an index past the loaded blocks.
	 */
	protected AlgorithmParameterSpec getIVSpec(Version i_objVersion, String i_strKey)
	{
		AlgorithmParameterSpec spec = null;
		
		if ((i_objVersion != null) && (i_objVersion.isValid()))
		{
			String strKey = DataUtil.toString(i_strKey);
			
			if (strKey != null)
			{
				ConcurrentHashMap<String, AlgorithmParameterSpec> mapIV = this.mf_mapIV.get(i_objVersion.toString());
				
				if (mapIV != null)
				{
					spec = mapIV.get(strKey);
				}
			}
		}
		
		return spec;
	}
	
	
	protected SecretKeySpec getSecretKeySpec(String i_strVersion, String i_strKey)
	{
		SecretKeySpec spec = null;
		Version objVersion = null;
		
		try
		{
			objVersion = Version.toVersion(i_strVersion);
		}
		catch (InvalidFormatException e)
		{
			return spec;
		}
		
		spec = this.getSecretKeySpec(objVersion, i_strKey); 
		
		return spec;
	}
	
	
	/**
	 * Same lookup rules as getIVSpec, applied to the key tables.
	 */
	protected SecretKeySpec getSecretKeySpec(Version i_objVersion, String i_strKey)
	{
		SecretKeySpec spec = null;
		
		if ((i_objVersion != null) && (i_objVersion.isValid()))
		{
			String strKey = DataUtil.toString(i_strKey);
			
			if (strKey != null)
			{
				ConcurrentHashMap<String, SecretKeySpec> mapKEY = this.mf_mapKEY.get(i_objVersion.toString());
				
				if (mapKEY != null)
				{
					spec = mapKEY.get(strKey);
				}
			}
		}
		
		return spec;
	}
	
	protected AlgorithmParameterSpec getDefaultIVSpec()
	{
		return this.mf_defaultIV;
	}
	
	protected SecretKeySpec getDefaultSecretKeySpec()
	{
		return this.nf_defaultKeySPEC;
	}
	
	/**
	 * ms_instance is read and written only inside getInstance's block synchronized on this class.
	 */
	private static class KeyContainerHolder
	{
		static Reference<KeyContainer> ms_instance = null;
	}
}
