<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Entrar</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/login/LoginServlet">
  <p>Usuario: <input name="user_param"></p>
  <p>Clave: <input type="password" name="password_param"></p>
  <p><input type="submit" value="Entrar"></p>
</form>
</body>
</html>
