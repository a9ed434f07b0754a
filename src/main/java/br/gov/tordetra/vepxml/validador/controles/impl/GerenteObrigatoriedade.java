/*
 * Keeps a stack of obligation modifiers whose top decides whether the obligation in the layout
 * metadata is replaced for registers and fields. atualizarObrigatoriedadeRegistro is fed each read
 * register and pushes or pops modifiers, so later register and field queries see the modifier of
 * the nearest enclosing register. When no override applies, the obligation comes from the
 * metadata: it may be computed by a class built through the object factory, is filtered by the
 * session model, and is forced to optional for ids starting with "9". Each override records the
 * modifier's message id for callers to read.
 */
package br.gov.tordetra.vepxml.validador.controles.impl;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoObrigatoriedadeRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosObrigatoriedade;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.validador.controles.IGerenteObrigatoriedade;
import br.gov.tordetra.vepxml.validador.controles.IObrigatoriedade;
import br.gov.tordetra.vepxml.validador.controles.ModificadorObrigatoriedade;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Map;
import java.util.Stack;

/**
 * Implementação Padrão para o gerenciador de obrigatoriedade controla
 * Modificadores de Obrigatoriedade e fornece a obrigatoriedade dos registros e
 * campos no contexto da ocorrencia do modificador.
 */
public class GerenteObrigatoriedade implements IGerenteObrigatoriedade {

	/**
	 * Message id of the modifier whose override was last returned. The register query clears it to
	 * null on every call, but the field query only sets it, so a value from an earlier call can
	 * persist.
	 */
	private String idMsgModificadorObrigatoriedade = null;

	@Inject
	protected SessaoVep sessao;

	@Inject
	protected FabricaObjetosVep fabricaObjetos;

	@Inject
	protected DescritorEscrituracao descritor;

	/**
	 * The top element is the active modifier. When a modifier is pushed, every element below it
	 * has an origin register that isAscendente reports as an ancestor of the register that pushed
	 * it.
	 */
	protected Stack<ModificadorObrigatoriedade> pilha = null;

	/**
	 * Hashes of the current and previous register, used to tell a repeat of the same register from
	 * a new occurrence with the same id. -1 means no register has been seen yet.
	 */
	protected long hashRegistroAtual;
	protected long hashRegistroAnterior;

	public GerenteObrigatoriedade() {
		super();
		pilha = new Stack<ModificadorObrigatoriedade>();
		hashRegistroAtual = -1L;
		hashRegistroAnterior = -1L;
	}

	@Override
	public String getIdMsgModificadorObrigatoriedade() {
		return idMsgModificadorObrigatoriedade;
	}

	protected void setIdMsgModificadorObrigatoriedade(String idMsgModificadorObrigatoriedade) {
		this.idMsgModificadorObrigatoriedade = idMsgModificadorObrigatoriedade;
	}

	protected long getHashRegistroAtual() {
		return hashRegistroAtual;
	}

	protected void setHashRegistroAtual(long hashRegistroAtual) {
		this.hashRegistroAtual = hashRegistroAtual;
	}

	protected long getHashRegistroAnterior() {
		return hashRegistroAnterior;
	}

	protected void setHashRegistroAnterior(long hashRegistroAnterior) {
		this.hashRegistroAnterior = hashRegistroAnterior;
	}

	/**
	 * Retorna a Obrigatoriedade do Registro passado. O cálculo é feito
	 * verificando-se o registro ativo ao Modificador de Obrigatoriedade ativo.
	 */

	@Override
	public EnumTipoObrigatoriedadeRegistro getObrigatoriedadeRegistro(Registro registroLido, MetadadosRegistro metadadosRegistroEsperado, Map<String, Object> parametros) {
		idMsgModificadorObrigatoriedade = null;
		// With no modifier active, the metadata obligation applies unchanged.
		if (pilha == null || pilha.isEmpty()) {
			return getObrigatoriedadeDefinidaNoXML(registroLido, metadadosRegistroEsperado, parametros);
		} else {
			ModificadorObrigatoriedade obrigatoriedade = pilha.peek();

			// verificamos se o registro passado é o ativo no modificador
			if (obrigatoriedade.pegaIdRegOrigem().equals(metadadosRegistroEsperado.getId())) {
				// A modifier never overrides its own origin register, only that register's
				// children.
				return getObrigatoriedadeDefinidaNoXML(registroLido, metadadosRegistroEsperado, parametros);
			} else {
				EnumTipoObrigatoriedadeRegistro novaObrigatoriedade = obrigatoriedade.pegaObrigatoriedadeModificadaRegistroFilho(metadadosRegistroEsperado.getId());
				if (novaObrigatoriedade == null) {
					// A null result means the modifier says nothing about this child, so the
					// metadata obligation applies.
					return getObrigatoriedadeDefinidaNoXML(registroLido, metadadosRegistroEsperado, parametros);
				} else {
					// registros não previstos para o modelo atual não devem
					// existir
					if (isNaoDeveExistirPorModelo(metadadosRegistroEsperado)) {
						// Exclusion by the session model wins even over a modifier's override.
						return EnumTipoObrigatoriedadeRegistro.NAO_DEVE_EXISTIR;
					}
					setIdMsgModificadorObrigatoriedade(obrigatoriedade.pegaMensagemErro());
					return novaObrigatoriedade;
				}
			}
		}
	}

	@Override
	public EnumTipoObrigatoriedadeRegistro getObrigatoriedadeRegistro(MetadadosRegistro metadadosRegistroEsperado, Map<String, Object> parametros) {
		// Passes a null read register, so a dynamic obligation class receives none.
		return getObrigatoriedadeRegistro(null, metadadosRegistroEsperado, parametros);
	}

	protected EnumTipoObrigatoriedadeRegistro getObrigatoriedadeDefinidaNoXML(Registro registroLido, MetadadosRegistro metadadosRegistroEsperado, Map<String, Object> parametros) {
		EnumTipoObrigatoriedadeRegistro obrigatoriedadeRegistroEsperado;

		// registros não previstos para o modelo atual não devem existir
		if (isNaoDeveExistirPorModelo(metadadosRegistroEsperado)) {
			return EnumTipoObrigatoriedadeRegistro.NAO_DEVE_EXISTIR;
		}

		obrigatoriedadeRegistroEsperado = metadadosRegistroEsperado.getTipoObrigatoriedade();
		// registros facultativos com classe recebem a obrigatoriedade
		// dinamicamente
		if (obrigatoriedadeRegistroEsperado == EnumTipoObrigatoriedadeRegistro.FACULTATIVO_COM_CLASSE) {
			// Dynamic case: the metadata names a class that the object factory instantiates, and
			// that instance decides using the read register and the parameters.
			MetadadosObrigatoriedade metadadosObrigatoriedade = metadadosRegistroEsperado.getMetadadoObrigatoriedade();
			IObrigatoriedade obrigatoriedade = (IObrigatoriedade) fabricaObjetos.getInstancia(metadadosObrigatoriedade);
			obrigatoriedadeRegistroEsperado = obrigatoriedade.getObrigatoriedade(registroLido, metadadosRegistroEsperado, parametros);
		}

		// registros do bloco 9 são sempre facultativos
		if (metadadosRegistroEsperado.getId().startsWith("9")) {
			// This runs after the dynamic step, so an id such as "9900" ends as FACULTATIVO
			// whatever the class returned. A model exclusion has already returned before this
			// point.
			obrigatoriedadeRegistroEsperado = EnumTipoObrigatoriedadeRegistro.FACULTATIVO;
		}
		return obrigatoriedadeRegistroEsperado;
	}

	/**
	 * Indica se o registro não deve existir por não constar o modelo atual da
	 * sessão na sua lista de modelos.
	 */
	private boolean isNaoDeveExistirPorModelo(MetadadosRegistro metadadosRegistroEsperado) {
		// Registers without extra attributes, or that themselves carry "definemodelo", are allowed
		// in every model.
		if (metadadosRegistroEsperado.getOutros() == null || metadadosRegistroEsperado.getOutros().containsKey("definemodelo")) {
			return false;
		}
		String[] modelos = (String[]) metadadosRegistroEsperado.getOutros().get("modelos");
		if (modelos == null) {
			return false;
		}
		// If the session holds no model, no entry matches, and a register with a model list is
		// then excluded.
		String modeloAtual = (String) sessao.getObjetoNaSessao("Modelo");
		boolean achouModelo = false;
		for (String modelo : modelos) {
			if (modelo.equals(modeloAtual)) {
				achouModelo = true;
			}
		}
		if (!achouModelo) {
			return true;
		}
		return false;
	}

	/**
	 * Retorna a Obrigatoriedade do Campo passado. O cálculo é feito verificando
	 * se o campo é chave ou obrigatório no registro ativo ao Modificador de
	 * Obrigatoriedade ativo.
	 */
	@Override
	public EnumTipoObrigatoriedadeCampo getObrigatoriedadeCampo(MetadadosRegistro metadadosRegistro, MetadadosCampo metadadosCampo) {
		EnumTipoObrigatoriedadeCampo obrigatoriedadeOriginal = metadadosCampo.getObrigatoriedade();
		if (pilha != null && !pilha.isEmpty()) {
			ModificadorObrigatoriedade obrigatoriedade = pilha.peek();

			// verificamos se o registro passado é o ativo
			if (!obrigatoriedade.pegaIdRegOrigem().equals(metadadosRegistro.getId())) {
				// For a child that the modifier makes FACULTATIVO and that has key fields, every
				// non-key field becomes FACULTATIVO. For example, with key {"COD"}, a field "VL"
				// becomes optional while "COD" keeps its metadata obligation.
				if (obrigatoriedade.pegaObrigatoriedadeModificadaRegistroFilho(metadadosRegistro.getId()) == EnumTipoObrigatoriedadeRegistro.FACULTATIVO) {
					if (metadadosRegistro.getChave() != null && metadadosRegistro.getChave().length > 0) {
						if (!Arrays.asList(metadadosRegistro.getChave()).contains(metadadosCampo.getId())) {
							return EnumTipoObrigatoriedadeCampo.FACULTATIVO;
						}
					}
				}
				return obrigatoriedadeOriginal;
			} else {
				// On the origin register itself the modifier may override single fields, and the
				// message id is recorded only when it does.
				EnumTipoObrigatoriedadeCampo novaObrigatoriedade = obrigatoriedade.pegaObrigatoriedadeModificadaCampo(metadadosCampo.getId());
				if (novaObrigatoriedade == null) {
					novaObrigatoriedade = obrigatoriedadeOriginal;
				} else {
					setIdMsgModificadorObrigatoriedade(obrigatoriedade.pegaMensagemErro());
				}
				return novaObrigatoriedade;
			}
		} else {
			return obrigatoriedadeOriginal;
		}
	}

	@Override
	public void atualizarObrigatoriedadeRegistro(ModificadorObrigatoriedade obrigatoriedade, Registro registro) {
		MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
		
		// Hashes are shifted first, so the comparison below sets this register's hash against the
		// one before it.
		setHashRegistroAnterior(getHashRegistroAtual());
		setHashRegistroAtual(registro.obterHashCalculado(""));

		Stack<ModificadorObrigatoriedade> pilha = getPilha();
		// On an empty stack the new modifier, if any, becomes active without further checks.
		if (pilha.isEmpty()) {
			if (obrigatoriedade != null)
				pilha.push(obrigatoriedade);
		} else {
			MetadadosRegistro metadadosPilha = descritor.getMetadadosRegistro(pilha.peek().pegaIdRegOrigem());
			// The same id with the same hash as the previous register counts as a repeat, so the
			// stack is left as is. Any other register adjusts the stack.
			if (!metadadosPilha.getId().equals(metadadosRegistro.getId()) || getHashRegistroAnterior() != getHashRegistroAtual()) {
				// Pops modifiers whose origin register isAscendente does not report as an ancestor
				// of the new register, leaving the nearest enclosing one on top. For example, if
				// C100 is not an ascendant of D100, reading D100 pops C100's modifier.
				while (!pilha.isEmpty() && !descritor.getMetadadosRegistro(pilha.peek().pegaIdRegOrigem()).isAscendente(metadadosRegistro)) {
					pilha.pop();
				}

				// A null modifier only pops and never adds.
				if (obrigatoriedade != null) {
					pilha.push(obrigatoriedade);
				}
			}
		}
		setPilha(pilha);
	}

	protected Stack<ModificadorObrigatoriedade> getPilha() {
		return pilha;
	}

	protected void setPilha(Stack<ModificadorObrigatoriedade> pilha) {
		this.pilha = pilha;
	}
}
