/*
 * Static helpers that read JSON into typed objects from a stream, a byte array, a string or a
 * servlet request body, and write objects back to JSON text. All of them go through one shared
 * Jackson ObjectMapper, and Jackson's exceptions propagate to the caller.
 */
package com.norsavia.cipher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JSONUtil
{
	/**
	 * Every method reuses this one mapper; a Jackson ObjectMapper can be shared across threads
	 * once configured, and nothing here reconfigures it.
	 */
	private final static ObjectMapper MAPPER;
	
	static
	{
		MAPPER = new ObjectMapper();
	}
	
	public static <T> T toJSONObject(Class<T> i_clzJSON, InputStream i_objInputStream) throws JsonParseException, JsonMappingException, IOException
	{
		return MAPPER.readValue(i_objInputStream, i_clzJSON);
	}
	
	public static <T> T toJSONObject(Class<T> i_clzJSON, byte[] i_bytesJSON) throws JsonParseException, JsonMappingException, IOException
	{
		return MAPPER.readValue(i_bytesJSON, i_clzJSON);
	}
	
	public static <T> T toJSONObject(Class<T> i_clzJson, String i_strJson) throws JsonParseException, JsonMappingException, IOException
	{
		return MAPPER.readValue(i_strJson, i_clzJson);
	}
	
	public static <T> T toJSONObject(Class<T> i_clzJson, HttpServletRequest i_objRequest) throws JsonParseException, JsonMappingException, IOException
	{
		// Reads the body through getReader, which decodes it with the request's character
		// encoding.
		return MAPPER.readValue(i_objRequest.getReader(), i_clzJson);
	}
	
	public static <T> T toJSONObject(Class<T> i_clzJSON, Map<String, Object> i_mapDatas)
	{
		JSONObject object = new JSONObject();
		// The map's entries are copied into a json-lib JSONObject, and convertValue then builds
		// the target type from that map-like object without going through text.
		object.putAll(i_mapDatas);
		
		return MAPPER.convertValue(object, i_clzJSON);
	}
	
	public static String writeValueAsString(Object i_objObject) throws JsonGenerationException, JsonMappingException, IOException
	{
		return MAPPER.writeValueAsString(i_objObject);
	}
}
