/*
 * Stand-in for the app's backend (the server behind www.messenger.example, www.messaging.example,
 * www.smsservice.example and www.sms-gateway.example): the state and the commands. A stand-in, not
 * the real service. Written from the requests the app sends and the replies its code parses
 * (com.ixsavio.UserService, CommunicationService, ActivarCuenta, nuevousuario, login,
 * com.jalnelin.MyGcmListenerService, com.norlanex.inbox.BatchService, MyGroups, SelectContact,
 * Setting). Everything lives in memory. The SMS gateway is a device, so each SMS the backend would
 * send (activation codes, passwords, invitations, paid SMS) is written to System.out instead.
 * Nothing adds credits: every user has 0 and the SMS command refuses for lack of credit.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class TwinBackend {

	/** Estado de un telefono en el servidor. */
	static final int ESTADO_SOLO_TELEFONO = 0;	// conocido solo como miembro de un grupo o destinatario
	static final int ESTADO_PENDIENTE = 1;		// creado, pendiente de activacion
	static final int ESTADO_ACTIVO = 2;			// usuario de la app

	/** Creditos necesarios como minimo por SMS (numcreditosmin). */
	static final int NUM_CREDITOS_MINIMO = 1;

	static final String ADMIN_GRUPO = "\n(Administrad@r del grupo)";

	static class Usuario {
		int iduser;
		String telefono;
		int pais;
		String nombre = "";
		String password = "";
		String carma = "";
		int estado = ESTADO_SOLO_TELEFONO;
		String codigoActivacion = "";
		boolean avatar;
		int creditos;
		int numTotal;
		final List<Entrada> bandeja = new ArrayList<Entrada>();
		final Set<String> idmessagesRecibidos = new HashSet<String>();
		final Set<String> invitados = new LinkedHashSet<String>();
	}

	static class Grupo {
		long id;
		String nombre = "";
		int tipo = 1;
		int idpropietario;
		int img;
		final List<Integer> miembros = new ArrayList<Integer>();
	}

	/** Una entrada de la bandeja de un usuario (un <mensaje> del formato de inbox). */
	static class Entrada {
		long id;
		int stcontrol;			// 1 nuevo, 2 acuse de entrega, 3 fallo de entrega
		String idfrom = "";		// para acuses: idmessage original del remitente
		String telefonofrom = "";
		String nombrefrom = "";
		int tipomensaje;
		int tipochat;
		String contenido = "";
		String fecha = "";
		long idgrupo;
		String nmgrupochat = "";
		String contactoschat = "";
		int idremitente;		// usuario al que se manda el acuse
		String idmessage = "";	// idmessage del remitente
	}

	/** Vista de solo lectura de una entrada pendiente, para tests. */
	public static class Pendiente {
		public final long id;
		public final int stcontrol;
		public final String telefonofrom;
		public final String contenido;
		public final long idgrupo;
		public final String idfrom;

		Pendiente(Entrada e) {
			id = e.id;
			stcontrol = e.stcontrol;
			telefonofrom = e.telefonofrom;
			contenido = e.contenido;
			idgrupo = e.idgrupo;
			idfrom = e.idfrom;
		}
	}

	/** Vista de solo lectura de un grupo, para tests. */
	public static class GrupoInfo {
		public final long id;
		public final String nombre;
		public final int img;
		public final List<String> telefonos;

		GrupoInfo(long id, String nombre, int img, List<String> telefonos) {
			this.id = id;
			this.nombre = nombre;
			this.img = img;
			this.telefonos = telefonos;
		}
	}

	private final Map<String, Usuario> usuarios = new LinkedHashMap<String, Usuario>();
	private final Map<Integer, Usuario> usuariosPorId = new LinkedHashMap<Integer, Usuario>();
	private final Map<Long, Grupo> grupos = new LinkedHashMap<Long, Grupo>();
	/** Grupos parciales (id creado por el cliente): participantes y nombre. */
	private final Map<Long, Set<Integer>> gruposParciales = new LinkedHashMap<Long, Set<Integer>>();
	private final Map<Long, String> nombresGruposParciales = new LinkedHashMap<Long, String>();

	private int siguienteIduser = 1;
	private long siguienteIdgrupo = 10;		// la app trata los idgrupo < 10 como "sin grupo"
	private long siguienteIdEntrada = 1;
	private final Random random = new Random();

	synchronized void reset() {
		usuarios.clear();
		usuariosPorId.clear();
		grupos.clear();
		gruposParciales.clear();
		nombresGruposParciales.clear();
		siguienteIduser = 1;
		siguienteIdgrupo = 10;
		siguienteIdEntrada = 1;
	}

	// ------------------------------------------------------------------------------------------
	// Entrada: un comando de /sms/gratis/appconnection(twin)
	// ------------------------------------------------------------------------------------------

	synchronized String comando(Map<String, String> p) {
		String cmd = valor(p, "cmd");

		// Registro: no hace falta usuario
		if ("testuserexists".equalsIgnoreCase(cmd)) return testUserExists(p);
		if ("createnewuser".equalsIgnoreCase(cmd)) return createNewUser(p);
		if ("activarusuario".equalsIgnoreCase(cmd)) return activarUsuario(p);
		if ("reenviarpassword".equalsIgnoreCase(cmd)) return reenviarPassword(p);
		if ("entregado".equalsIgnoreCase(cmd)) {
			System.out.println("[TwinServer] traza de envio de " + valor(p, "user") + ": " + valor(p, "id"));
			return "OK";
		}

		// El resto: usuario y clave
		Usuario u = usuarios.get(valor(p, "user").trim());
		String error = compruebaLogin(u, valor(p, "password"));
		if (error != null) return error;

		if ("".equals(cmd) || "login".equalsIgnoreCase(cmd) || "updategroups".equalsIgnoreCase(cmd)) {
			return xmlUsuario(u);
		}
		if ("testagenda".equalsIgnoreCase(cmd)) return testAgenda(u, p);
		if ("receipt".equalsIgnoreCase(cmd)) return xmlBandeja(u);
		if ("acuserecibo".equalsIgnoreCase(cmd)) return acuseRecibo(u, p);
		if ("infouser".equalsIgnoreCase(cmd)) return "";
		if ("sendchat".equalsIgnoreCase(cmd)) return sendChat(u, p);
		if ("sendsms".equalsIgnoreCase(cmd)) return sendSms(u, p);
		if ("creategroup".equalsIgnoreCase(cmd)) return createGroup(u, p);
		if ("updatenamegroup".equalsIgnoreCase(cmd)) return updateNameGroup(u, p);
		if ("deletegroup".equalsIgnoreCase(cmd)) return deleteGroup(u, p);
		if ("addusers".equalsIgnoreCase(cmd)) return addUsers(u, p);
		if ("deleteusers".equalsIgnoreCase(cmd)) return deleteUsers(u, p);
		if ("updatenmuser".equalsIgnoreCase(cmd)) {
			u.nombre = valor(p, "nmuser").trim();
			return xmlUsuario(u);
		}
		if ("updatecarma".equalsIgnoreCase(cmd)) {
			u.carma = valor(p, "nmcarma").trim();
			return xmlUsuario(u);
		}
		if ("invite".equalsIgnoreCase(cmd)) {
			Usuario invitado = usuariosPorId.get(entero(valor(p, "idto"), -1));
			if (invitado == null) return "[ERROR]Contacto desconocido";
			return invitar(u, invitado.telefono);
		}
		return "[ERROR]Comando desconocido";
	}

	private String compruebaLogin(Usuario u, String password) {
		if (u == null || u.estado == ESTADO_SOLO_TELEFONO) {
			return "[NO_ACTIVE]El usuario no esta registrado";
		}
		if (u.estado == ESTADO_PENDIENTE) {
			return "[USER_PENDIENTE_ACTIVACION]Cuenta pendiente de activacion";
		}
		// La app guarda la clave en minusculas al registrarse
		if (password == null || !u.password.equalsIgnoreCase(password.trim())) {
			return "[ERROR]ERROR PASSWORD INCORRECTO";
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// Registro y cuenta
	// ------------------------------------------------------------------------------------------

	private String testUserExists(Map<String, String> p) {
		Usuario u = usuarios.get(valor(p, "tlf").trim());
		if (u != null && u.estado == ESTADO_ACTIVO) return "[USUARIO_YA_EXISTE]";
		if (u != null && u.estado == ESTADO_PENDIENTE) return "[PENDIENTE_ACTIVACION]";
		return "[OK]";
	}

	private String createNewUser(Map<String, String> p) {
		String tlf = valor(p, "tlf").trim();
		String password = valor(p, "password").trim();	// la primera aparicion: la clave nueva
		if ("".equals(tlf) || "".equals(password)) return "[ERROR]Datos incompletos";
		Usuario u = usuarioPorTelefono(tlf);
		if (u.estado == ESTADO_ACTIVO) return "[USUARIO_YA_EXISTE]";
		u.pais = entero(valor(p, "pais"), 0);
		u.nombre = valor(p, "nombre").trim();
		u.password = password;
		u.estado = ESTADO_PENDIENTE;
		u.codigoActivacion = nuevoCodigo();
		enviaSms(tlf, "ACTIVA TU CUENTA CON " + u.codigoActivacion);
		return "[OK]";
	}

	private String activarUsuario(Map<String, String> p) {
		Usuario u = usuarios.get(valor(p, "tlf").trim());
		String codigo = valor(p, "act").trim();
		if (u == null || u.estado == ESTADO_SOLO_TELEFONO || "".equals(codigo)
				|| !u.codigoActivacion.equalsIgnoreCase(codigo)) {
			return "";	// la app lo lee como "codigo incorrecto"
		}
		u.estado = ESTADO_ACTIVO;
		return u.password;
	}

	private String reenviarPassword(Map<String, String> p) {
		Usuario u = usuarios.get(valor(p, "user").trim());
		if (u == null || u.estado == ESTADO_SOLO_TELEFONO) {
			return "[NO_ACTIVE]El usuario no esta registrado";
		}
		if (u.estado == ESTADO_PENDIENTE) {
			enviaSms(u.telefono, "ACTIVA TU CUENTA CON " + u.codigoActivacion);
		} else {
			enviaSms(u.telefono, "TU CLAVE ES " + u.password);
		}
		return "[INFO]Te hemos enviado un SMS";
	}

	private String invitar(Usuario u, String tlf) {
		u.invitados.add(tlf);
		enviaSms(tlf, (u.nombre.length() > 0 ? u.nombre : u.telefono) + " te invita a chatear con la app");
		return xmlUsuario(u);
	}

	// ------------------------------------------------------------------------------------------
	// Agenda
	// ------------------------------------------------------------------------------------------

	private String testAgenda(Usuario u, Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><contactos>");
		Set<String> vistos = new LinkedHashSet<String>();
		for (String tlf : valor(p, "agenda").split("_")) {
			tlf = tlf.trim();
			if ("".equals(tlf) || !vistos.add(tlf)) continue;
			Usuario c = usuarios.get(tlf);
			boolean registrado = c != null && c.estado == ESTADO_ACTIVO;
			sb.append("<contacto>");
			etiqueta(sb, "tlf", tlf);	// antes de avatar: la app lo lee asi
			etiqueta(sb, "type", registrado ? "2" : "1");
			if (c != null) etiqueta(sb, "iduser", "" + c.iduser);
			if (registrado && c.avatar) etiqueta(sb, "avatar", "1");
			if (registrado) etiqueta(sb, "carma", c.carma);
			if (c != null && c.pais > 0) etiqueta(sb, "pais", "" + c.pais);
			sb.append("</contacto>");
		}
		sb.append("</contactos>");
		return sb.toString();
	}

	// ------------------------------------------------------------------------------------------
	// Mensajes
	// ------------------------------------------------------------------------------------------

	private String sendChat(Usuario u, Map<String, String> p) {
		String idmessage = valor(p, "idmessage").trim();
		// El mismo mensaje puede llegar varias veces (reintentos): se acepta una sola
		if (!"".equals(idmessage) && !u.idmessagesRecibidos.add(idmessage)) return "OK";

		String msg = valor(p, "msg");
		int tipomensaje = entero(valor(p, "tipomensaje"), 0);
		int tipochat = entero(valor(p, "tipochat"), 1);
		long idgrupochat = largo(valor(p, "idgrupochat"), 0);
		String contacts = valor(p, "contacts");
		u.numTotal++;

		if (idgrupochat > 0) {
			Set<Integer> participantes = new LinkedHashSet<Integer>();
			String nombreGrupo;
			Grupo g = grupos.get(idgrupochat);
			if (g != null) {
				participantes.addAll(g.miembros);
				nombreGrupo = g.nombre;
			} else {
				Set<Integer> parcial = gruposParciales.get(idgrupochat);
				if (parcial == null) {
					parcial = new LinkedHashSet<Integer>();
					gruposParciales.put(idgrupochat, parcial);
				}
				parcial.add(u.iduser);
				parcial.addAll(ids(contacts));
				participantes.addAll(parcial);
				String nm = valor(p, "nmgrupochat");
				if (!"".equals(nm)) nombresGruposParciales.put(idgrupochat, nm);
				nombreGrupo = nombresGruposParciales.containsKey(idgrupochat) ? nombresGruposParciales.get(idgrupochat) : "";
			}
			String contactoschat = formateaContactos(participantes);
			for (Integer id : participantes) {
				Usuario d = usuariosPorId.get(id);
				if (d == null || d == u || d.estado != ESTADO_ACTIVO) continue;
				Entrada e = nuevoMensaje(u, idmessage, msg, tipomensaje, tipochat);
				e.idgrupo = idgrupochat;
				e.nmgrupochat = nombreGrupo;
				e.contactoschat = contactoschat;
				d.bandeja.add(e);
			}
			return "OK";
		}

		if ("yes".equalsIgnoreCase(valor(p, "istwinwall"))) {
			Set<Integer> destinos = ids(contacts);
			if (destinos.isEmpty()) {
				int ini = msg.indexOf("[CONTACTS]");
				int fin = msg.indexOf("[/CONTACTS]");
				if (ini >= 0 && fin > ini) destinos = ids(msg.substring(ini + 10, fin));
			}
			for (Integer id : destinos) {
				Usuario d = usuariosPorId.get(id);
				if (d == null || d == u || d.estado != ESTADO_ACTIVO) continue;
				d.bandeja.add(nuevoMensaje(u, idmessage, msg, tipomensaje, tipochat));
			}
			return "OK";
		}

		String tlf = telefonoDestino(valor(p, "telefonoto"));
		if ("".equals(tlf)) return "[ERROR]Destinatario incorrecto";
		Usuario d = usuarios.get(tlf);
		if ((d == null || d.estado != ESTADO_ACTIVO) && tipochat == 3) {
			// Sin usuario en destino, el chat pasaria a SMS; sin creditos no se envia
			Entrada fallo = nuevaEntrada(3);
			fallo.idfrom = idmessage;
			fallo.telefonofrom = tlf;
			u.bandeja.add(fallo);
			return "OK";
		}
		if (d == null) d = usuarioPorTelefono(tlf);	// queda en su bandeja hasta que se registre
		d.bandeja.add(nuevoMensaje(u, idmessage, msg, tipomensaje, tipochat));
		return "OK";
	}

	private String sendSms(Usuario u, Map<String, String> p) {
		String msg = valor(p, "msg");
		int necesarios = NUM_CREDITOS_MINIMO + Math.min(3, Math.max(0, (msg.length() - 1) / 150));
		if (u.creditos < necesarios) {
			return "[ERROR]No tienes cr\u00e9ditos suficientes para enviar el SMS";
		}
		String tlf = telefonoDestino(valor(p, "telefonoto"));
		u.creditos -= necesarios;
		u.numTotal++;
		enviaSms(tlf, msg);
		return xmlUsuario(u);
	}

	private String acuseRecibo(Usuario u, Map<String, String> p) {
		Set<Long> nuevos = idsLargos(valor(p, "idnuevos"));
		Set<Long> marcados = idsLargos(valor(p, "idamarcar"));
		for (Iterator<Entrada> it = u.bandeja.iterator(); it.hasNext();) {
			Entrada e = it.next();
			if (e.stcontrol == 1 && nuevos.contains(e.id)) {
				it.remove();
				Usuario remitente = usuariosPorId.get(e.idremitente);
				if (remitente != null && remitente != u && !"".equals(e.idmessage)) {
					Entrada acuse = nuevaEntrada(2);
					acuse.idfrom = e.idmessage;
					acuse.telefonofrom = u.telefono;
					acuse.nombrefrom = u.nombre;
					remitente.bandeja.add(acuse);
				}
			} else if (e.stcontrol != 1 && marcados.contains(e.id)) {
				it.remove();
			}
		}
		return xmlBandeja(u);
	}

	private Entrada nuevaEntrada(int stcontrol) {
		Entrada e = new Entrada();
		e.id = siguienteIdEntrada++;
		e.stcontrol = stcontrol;
		e.fecha = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		return e;
	}

	private Entrada nuevoMensaje(Usuario de, String idmessage, String msg, int tipomensaje, int tipochat) {
		Entrada e = nuevaEntrada(1);
		e.telefonofrom = de.telefono;
		e.nombrefrom = de.nombre;
		e.tipomensaje = tipomensaje;
		e.tipochat = tipochat;
		e.contenido = msg;
		e.idremitente = de.iduser;
		e.idmessage = idmessage;
		return e;
	}

	/** "600111222country=1" (la app no pone & antes de country=) -> "600111222". */
	private static String telefonoDestino(String telefonoto) {
		int i = telefonoto.indexOf("country=");
		if (i >= 0) telefonoto = telefonoto.substring(0, i);
		return telefonoto.trim();
	}

	private String formateaContactos(Set<Integer> participantes) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : participantes) {
			Usuario c = usuariosPorId.get(id);
			if (c == null) continue;
			String nombre = c.nombre == null || "".equals(c.nombre) ? "No name" : c.nombre;
			nombre = nombre.replace("-", "").replace("_", "").replace("'", "").replace(",", "");
			sb.append(c.iduser).append(',').append(nombre).append('-').append(c.telefono).append('_');
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------------------------------
	// Grupos
	// ------------------------------------------------------------------------------------------

	private String createGroup(Usuario u, Map<String, String> p) {
		String nombre = valor(p, "nmgroup").trim();
		if ("".equals(nombre)) return "[ERROR]Escribe el nombre del grupo";
		Grupo g = new Grupo();
		g.id = siguienteIdgrupo++;
		g.nombre = nombre;
		g.tipo = entero(valor(p, "typegroup"), 1) == 0 ? 0 : 1;	// 0 y 1: grupo propio
		g.idpropietario = u.iduser;
		g.miembros.add(u.iduser);
		grupos.put(g.id, g);
		return xmlUsuario(u);
	}

	private Grupo grupoDe(Usuario u, Map<String, String> p, String param) {
		Grupo g = grupos.get(largo(valor(p, param), -1));
		if (g == null || !g.miembros.contains(u.iduser)) return null;
		return g;
	}

	private String updateNameGroup(Usuario u, Map<String, String> p) {
		Grupo g = grupoDe(u, p, "idgroup");
		if (g == null) return "[ERROR]El grupo no existe";
		String nombre = valor(p, "nmgroup").trim();
		if ("".equals(nombre)) return "[ERROR]Escribe el nombre del grupo";
		g.nombre = nombre;
		return xmlUsuario(u);
	}

	private String deleteGroup(Usuario u, Map<String, String> p) {
		Grupo g = grupoDe(u, p, "value");
		if (g == null) return "[ERROR]El grupo no existe";
		if (g.idpropietario == u.iduser) {
			grupos.remove(g.id);			// el propietario lo borra
		} else {
			g.miembros.remove(Integer.valueOf(u.iduser));	// el resto lo abandona
		}
		return xmlUsuario(u);
	}

	private String addUsers(Usuario u, Map<String, String> p) {
		Grupo g = grupoDe(u, p, "idgroup");
		if (g == null) return "[ERROR]El grupo no existe";
		// Cada elemento: <tlf>-<nombre>country=<pais>_
		for (String item : valor(p, "add").split("_")) {
			if ("".equals(item.trim())) continue;
			String tlf = item;
			String nombre = "";
			int pais = 0;
			int guion = item.indexOf('-');
			if (guion >= 0) {
				tlf = item.substring(0, guion);
				nombre = item.substring(guion + 1);
			}
			int country = nombre.lastIndexOf("country=");
			if (country >= 0) {
				pais = entero(nombre.substring(country + 8), 0);
				nombre = nombre.substring(0, country);
			} else if (tlf.indexOf("country=") >= 0) {
				pais = entero(tlf.substring(tlf.indexOf("country=") + 8), 0);
				tlf = tlf.substring(0, tlf.indexOf("country="));
			}
			tlf = tlf.trim();
			if ("".equals(tlf)) continue;
			Usuario c = usuarioPorTelefono(tlf);
			if (c.estado == ESTADO_SOLO_TELEFONO) {
				if ("".equals(c.nombre)) c.nombre = nombre.trim();
				if (c.pais == 0) c.pais = pais;
			}
			if (!g.miembros.contains(c.iduser)) g.miembros.add(c.iduser);
		}
		return xmlUsuario(u);
	}

	private String deleteUsers(Usuario u, Map<String, String> p) {
		Grupo g = grupoDe(u, p, "idgroup");
		if (g == null) return "[ERROR]El grupo no existe";
		for (Integer id : ids(valor(p, "delete"))) {
			if (id.intValue() != g.idpropietario) g.miembros.remove(id);
		}
		return xmlUsuario(u);
	}

	// ------------------------------------------------------------------------------------------
	// Ficheros subidos (avatares e imagenes de grupo)
	// ------------------------------------------------------------------------------------------

	/** Tras subir "<tlf>.jpg" a avatars/: testagenda lo anuncia con <avatar>. */
	synchronized void avatarSubido(String nombreFichero) {
		Usuario u = usuarios.get(sinExtension(nombreFichero));
		if (u != null) u.avatar = true;
	}

	/** Tras subir "<idgrupo>.jpg" a groups/: el grupo pasa a tener img = idgrupo. */
	synchronized void imagenGrupoSubida(String nombreFichero) {
		Grupo g = grupos.get(largo(sinExtension(nombreFichero), -1));
		if (g != null) g.img = (int) g.id;
	}

	private static String sinExtension(String nombre) {
		int punto = nombre.lastIndexOf('.');
		return punto > 0 ? nombre.substring(0, punto) : nombre;
	}

	// ------------------------------------------------------------------------------------------
	// XML de respuesta
	// ------------------------------------------------------------------------------------------

	private String xmlUsuario(Usuario u) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><usuario>");
		etiqueta(sb, "iduser", "" + u.iduser);
		etiqueta(sb, "telefono", u.telefono);
		etiqueta(sb, "pais", "" + u.pais);
		etiqueta(sb, "nombre", u.nombre);
		etiqueta(sb, "carma", u.carma);
		etiqueta(sb, "sexo", "0");
		etiqueta(sb, "invite", "1");
		etiqueta(sb, "numcreditos", "" + u.creditos);
		etiqueta(sb, "numcreditosmin", "" + NUM_CREDITOS_MINIMO);
		etiqueta(sb, "numtotal", "" + u.numTotal);
		etiqueta(sb, "admobvideo", "0");
		etiqueta(sb, "flagcerrarsalir", "0");
		for (Grupo g : grupos.values()) {
			if (!g.miembros.contains(u.iduser)) continue;
			sb.append("<group>");
			etiqueta(sb, "id", "" + g.id);
			etiqueta(sb, "tipo", "" + (g.idpropietario == u.iduser ? g.tipo : 2));
			etiqueta(sb, "nm", g.nombre);
			etiqueta(sb, "numpersonas", "" + g.miembros.size());
			etiqueta(sb, "img", "" + g.img);
			for (Integer id : g.miembros) {
				Usuario c = usuariosPorId.get(id);
				if (c == null) continue;
				sb.append("<contacto>");
				etiqueta(sb, "iduser", "" + c.iduser);
				etiqueta(sb, "tlf", c.telefono);
				etiqueta(sb, "nm", c.nombre + (c.iduser == g.idpropietario ? ADMIN_GRUPO : ""));
				etiqueta(sb, "type", c.estado == ESTADO_ACTIVO ? "2" : "1");
				sb.append("</contacto>");
			}
			sb.append("</group>");
		}
		sb.append("</usuario>");
		return sb.toString();
	}

	private String xmlBandeja(Usuario u) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><mensajes>");
		for (Entrada e : u.bandeja) {
			sb.append("<mensaje>");
			etiqueta(sb, "idmensaje", "" + e.id);
			etiqueta(sb, "idfrom", e.idfrom);
			etiqueta(sb, "telefonofrom", e.telefonofrom);
			etiqueta(sb, "nombrefrom", e.nombrefrom);
			etiqueta(sb, "tipomensaje", "" + e.tipomensaje);
			etiqueta(sb, "tipochat", "" + e.tipochat);
			etiqueta(sb, "contenido", e.contenido);
			etiqueta(sb, "idunique", "" + e.id);
			etiqueta(sb, "stcontrol", "" + e.stcontrol);
			etiqueta(sb, "fecha", e.fecha);
			etiqueta(sb, "idgrupo", "" + e.idgrupo);
			etiqueta(sb, "nmgrupochat", e.nmgrupochat);
			etiqueta(sb, "contactoschat", e.contactoschat);
			sb.append("</mensaje>");
		}
		sb.append("</mensajes>");
		return sb.toString();
	}

	/**
	 * Un elemento con un solo nodo de texto; vacio = se omite (la app lee enteros sin try).
	 * Se escapan '<', '&', '>', '[' (los marcadores [INFO]/[ERROR] se buscan en el cuerpo entero),
	 * los saltos de linea (la app lee linea a linea y los pierde) y lo que no cabe en ISO-8859-1.
	 */
	private static void etiqueta(StringBuilder sb, String nombre, String valor) {
		if (valor == null || valor.length() == 0) return;
		sb.append('<').append(nombre).append('>');
		for (int i = 0; i < valor.length(); i++) {
			char c = valor.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '[': sb.append("&#91;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\r': sb.append("&#13;"); break;
				default:
					if (c > 0xFF || (c < 0x20 && c != '\t')) {
						if (Character.isHighSurrogate(c) && i + 1 < valor.length()) {
							sb.append("&#").append(valor.codePointAt(i)).append(';');
							i++;
						} else if (c >= 0x20) {
							sb.append("&#").append((int) c).append(';');
						}
					} else {
						sb.append(c);
					}
			}
		}
		sb.append("</").append(nombre).append('>');
	}

	// ------------------------------------------------------------------------------------------
	// Utilidades
	// ------------------------------------------------------------------------------------------

	private Usuario usuarioPorTelefono(String tlf) {
		Usuario u = usuarios.get(tlf);
		if (u == null) {
			u = new Usuario();
			u.iduser = siguienteIduser++;
			u.telefono = tlf;
			usuarios.put(tlf, u);
			usuariosPorId.put(u.iduser, u);
		}
		return u;
	}

	private String nuevoCodigo() {
		return String.format("%05d", random.nextInt(100000));
	}

	private static void enviaSms(String tlf, String texto) {
		System.out.println("[TwinServer] SMS a " + tlf + ": " + texto);
	}

	private static String valor(Map<String, String> p, String nombre) {
		String v = p.get(nombre);
		return v == null ? "" : v;
	}

	private static int entero(String s, int defecto) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defecto;
		}
	}

	private static long largo(String s, long defecto) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defecto;
		}
	}

	private static Set<Integer> ids(String lista) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		for (String s : lista.split("_")) {
			int id = entero(s, -1);
			if (id >= 0) r.add(id);
		}
		return r;
	}

	private static Set<Long> idsLargos(String lista) {
		Set<Long> r = new LinkedHashSet<Long>();
		for (String s : lista.split("_")) {
			long id = largo(s, -1);
			if (id >= 0) r.add(id);
		}
		return r;
	}

	// ------------------------------------------------------------------------------------------
	// Para tests
	// ------------------------------------------------------------------------------------------

	synchronized String getCodigoActivacion(String tlf) {
		Usuario u = usuarios.get(tlf);
		return u == null || "".equals(u.codigoActivacion) ? null : u.codigoActivacion;
	}

	synchronized String getNombre(String tlf) {
		Usuario u = usuarios.get(tlf);
		return u == null ? null : u.nombre;
	}

	synchronized String getCarma(String tlf) {
		Usuario u = usuarios.get(tlf);
		return u == null ? null : u.carma;
	}

	synchronized List<Pendiente> getPendientes(String tlf) {
		List<Pendiente> r = new ArrayList<Pendiente>();
		Usuario u = usuarios.get(tlf);
		if (u != null) for (Entrada e : u.bandeja) r.add(new Pendiente(e));
		return r;
	}

	synchronized List<GrupoInfo> getGrupos(String tlf) {
		List<GrupoInfo> r = new ArrayList<GrupoInfo>();
		Usuario u = usuarios.get(tlf);
		if (u == null) return r;
		for (Grupo g : grupos.values()) {
			if (!g.miembros.contains(u.iduser)) continue;
			List<String> telefonos = new ArrayList<String>();
			for (Integer id : g.miembros) telefonos.add(usuariosPorId.get(id).telefono);
			r.add(new GrupoInfo(g.id, g.nombre, g.img, telefonos));
		}
		return r;
	}

	/** Da de alta un usuario ya activo (otro telefono con la app, para conversar con el). */
	synchronized void registraUsuario(String tlf, int pais, String nombre, String password) {
		Usuario u = usuarioPorTelefono(tlf);
		u.pais = pais;
		u.nombre = nombre;
		u.password = password;
		u.estado = ESTADO_ACTIVO;
	}

	/** Deja en la bandeja de 'a' un mensaje de 'de', como si 'de' lo hubiera mandado con sendchat. */
	synchronized long enviaMensaje(String de, String a, String texto) {
		Usuario remitente = usuarios.get(de);
		if (remitente == null) throw new IllegalArgumentException("usuario desconocido: " + de);
		Entrada e = nuevoMensaje(remitente, "0-" + siguienteIdEntrada, texto, 1, 1);
		usuarioPorTelefono(a).bandeja.add(e);
		remitente.numTotal++;
		return e.id;
	}
}
