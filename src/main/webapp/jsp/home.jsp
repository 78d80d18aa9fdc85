<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Inicio</title></head>
<body>
<h1>Hola, <%= request.getRemoteUser() %></h1>
<p><a href="<%= request.getContextPath() %>/login/LogoutServlet">Salir</a></p>
</body>
</html>
