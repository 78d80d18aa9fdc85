/*
 * Maps string keys to an object plus one public method, found by name and parameter types, and
 * calls that method reflectively on demand. The inner holder looks the method up once, when it is
 * built during registration, so a missing method fails at registration time. process only looks up
 * the shared map and invokes. It returns null for an unknown key, a failed call or a null result
 * alike.
 */
package net.obtaria.web.controller.map;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BaseControllerMap {
	
	private static Logger logger = Logger.getLogger("net.obtaria.web.controller.map.BaseControllerMap");
	
	private HashMap map = new HashMap() ;
	
	public void registServlet(String servlet, Object obj, String methodName, Class[] attrList) throws Exception{

		
		
		
		// Registering a key again replaces the earlier entry. The holder is built before the put,
		// so if the method lookup throws, the map is left unchanged.
		map.put(servlet, new RegisteredServlet(obj, methodName, attrList)) ;
		
	}
	
	public void unRegistServlet(String servlet) {

		if (isRegistered(servlet))
			map.remove(servlet) ;
		
	}
	
	public boolean isRegistered(String servlet) {
		return map.containsKey(servlet) ;
	}

	public Object process(String servlet, Object[] attrList) {
		
		Object data = null ;
		
		// Callers get the same null for an unregistered key and for a failed or null-returning
		// call.
		if (isRegistered(servlet))
			data = ((RegisteredServlet)map.get(servlet)).process(attrList) ;
		
		return data ;
	}

	
	private class RegisteredServlet {
		
		private Object obj ;
		private String methodName ;
		private Class[] attrList ;
		private Class clase ;
		private Method method ;
		
		/**
		 * obj must not be null, since getClass on it is called at once. The exception from
		 * loadMethod propagates out to registServlet.
		 */
		private RegisteredServlet(Object obj, String methodName, Class[] attrList) throws Exception {
			
			this.methodName = methodName ;
			this.attrList = attrList ;
			this.obj = obj ;
			this.clase = obj.getClass() ;
			this.loadMethod() ;
			
		}

		private Class[] getAttrList() {
			return attrList;
		}

		private void setAttrList(Class[] attrList) {
			this.attrList = attrList;
		}
		
		private Method getMethod() {
			return method;
		}

		private void setMethod(Method method) {
			this.method = method;
		}

		private String getMethodName() {
			return methodName;
		}

		private void setMethodName(String methodName) {
			this.methodName = methodName;
		}
		
		private void loadMethod() throws Exception {
			
			// Class.getMethod finds only public methods, inherited ones included, whose parameter
			// types match the given array exactly. NoSuchMethodException ends registration.
			setMethod(clase.getMethod(getMethodName(), getAttrList())) ;
		
		}

		private Object process(Object[] attrList) {
			
			Object data = null ;
			
			try{
				// attrList must fit the registered parameter types in count and type. Otherwise
				// invoke throws IllegalArgumentException, which this method does not catch.
				data = getMethod().invoke(obj, attrList) ;

			}catch(InvocationTargetException e){
	            // An exception thrown inside the target method arrives wrapped here. It is logged
	            // with its cause and the result becomes null.
	            logger.log(Level.SEVERE, "Excepcion invocando metodo : " + e.getMessage(), e) ;
	            data = null ;
			} catch (IllegalAccessException e) {
	            logger.log(Level.SEVERE, "Excepcion invocando metodo : " + e.getMessage(), e) ;
	            data = null ;
			}
				
			return data ;
			
		}

	}

	
}
